/*
 * Declares the Retrofit endpoints for ads as suspend calls: a cursor-paged list, a single ad by
 * id, multipart creation and a report post.
 */
package com.renvotro.radio.feature.ads

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface AdsService {

    /**
     * A null category, search or cursor is left out of the URL, so passing all three as null
     * fetches the first unfiltered page.
     */
    @GET("ads/")
    suspend fun list(
        @Query("category") category: String?,
        @Query("search") search: String?,
        @Query("cursor") cursor: String?,
    ): AdsPage

    @GET("ads/{id}/")
    suspend fun detail(@Path("id") id: Int): Ad

    @Multipart
    @POST("ads/")
    suspend fun createAd(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part photos: List<MultipartBody.Part>?,
    ): Ad

    @POST("ads/{id}/report/")
    suspend fun report(@Path("id") id: Int): Unit
}
