/*
 * Declares the Retrofit endpoints for profiles: routes under users/me/ act on the signed-in user,
 * and the rest address another user by numeric id. Every call is a suspend function, so it must
 * run in a coroutine. A non-success response surfaces as a thrown exception rather than a returned
 * value. List endpoints take a cursor string and return one page at a time.
 */
package com.renvotro.radio.feature.profile

import com.renvotro.radio.feature.ads.AdsPage
import com.renvotro.radio.feature.feed.FeedPage
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface ProfileService {
    @GET("users/me/")
    suspend fun me(): UserProfile

    /**
     * Retrofit omits a null cursor, as in userAds, followers and following, so null asks for the
     * first page.
     */
    @GET("users/me/feed/")
    suspend fun myFeed(@Query("cursor") cursor: String?): FeedPage

    // multipart: поля профиля отдельными частями, avatar — необязательная часть
    @Multipart
    @PUT("users/me/")
    suspend fun updateMe(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part avatar: MultipartBody.Part?,
    ): UserProfile

    /**
     * With no return type the body is ignored, so success simply means returning without an
     * exception.
     */
    @DELETE("users/me/")
    suspend fun deleteAccount()

    @GET("users/check-nickname/")
    suspend fun checkNickname(@Query("nickname") nickname: String): NicknameCheck

    @GET("users/{id}/")
    suspend fun user(@Path("id") id: Int): UserProfile

    @GET("users/{id}/ads/")
    suspend fun userAds(
        @Path("id") id: Int,
        @Query("cursor") cursor: String?,
    ): AdsPage

    /**
     * follow and unfollow share one path and differ only by HTTP method, POST versus DELETE.
     */
    @POST("users/{id}/follow/")
    suspend fun follow(@Path("id") id: Int)

    @DELETE("users/{id}/follow/")
    suspend fun unfollow(@Path("id") id: Int)

    /**
     * followers and following share the FollowPage type and cursor paging.
     */
    @GET("users/{id}/followers/")
    suspend fun followers(
        @Path("id") id: Int,
        @Query("cursor") cursor: String?,
    ): FollowPage

    @GET("users/{id}/following/")
    suspend fun following(
        @Path("id") id: Int,
        @Query("cursor") cursor: String?,
    ): FollowPage
}
