/*
 * Declares the Retrofit endpoints for communities and their posts, comments, events and members,
 * each as a suspend function that the caller awaits. The paged lists take a nullable cursor, which
 * Retrofit leaves out of the query string when null, so passing null asks for the first page.
 */
package com.renvotro.radio.feature.communities

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface CommunitiesService {

    @GET("communities/")
    suspend fun list(@Query("search") search: String?, @Query("cursor") cursor: String?): CommunitiesPage

    @GET("communities/{id}/")
    suspend fun detail(@Path("id") id: Int): Community

    /**
     * Join and leave share this path; only the HTTP method, POST or DELETE, tells them apart.
     */
    @POST("communities/{id}/join/")
    suspend fun join(@Path("id") id: Int)

    @DELETE("communities/{id}/join/")
    suspend fun leave(@Path("id") id: Int)

    @GET("communities/{id}/posts/")
    suspend fun posts(@Path("id") id: Int, @Query("cursor") cursor: String?): CommunityPostsPage

    /** Multipart post; the image part is optional. */
    @Multipart
    @POST("communities/{id}/posts/")
    suspend fun createPost(
        @Path("id") id: Int,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part?,
    ): CommunityPost

    /**
     * Post actions address the post by its own id under communities/posts/, not through its
     * community.
     */
    @POST("communities/posts/{postId}/like/")
    suspend fun likePost(@Path("postId") postId: Int)

    @POST("communities/posts/{postId}/report/")
    suspend fun reportPost(@Path("postId") postId: Int)

    @GET("communities/posts/{postId}/comments/")
    suspend fun comments(@Path("postId") postId: Int, @Query("cursor") cursor: String?): CommentsPage

    /**
     * Returns the created comment, whose parentId, null for a top-level comment, decides where it
     * is placed.
     */
    @POST("communities/posts/{postId}/comments/")
    suspend fun createComment(@Path("postId") postId: Int, @Body body: CommentBody): CommunityComment

    @GET("communities/{id}/events/")
    suspend fun events(@Path("id") id: Int, @Query("cursor") cursor: String?): CommunityEventsPage

    @POST("communities/{id}/events/")
    suspend fun createEvent(@Path("id") id: Int, @Body body: CommunityEventBody): CommunityEvent

    @GET("communities/{id}/members/")
    suspend fun members(@Path("id") id: Int, @Query("cursor") cursor: String?): MembersPage
}
