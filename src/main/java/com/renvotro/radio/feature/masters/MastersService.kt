/*
 * Declares the masters HTTP endpoints: cursor-paged listing and reviews, detail lookup, review
 * posting and form-encoded creation.
 */
package com.renvotro.radio.feature.masters

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MastersService {

    /**
     * Retrofit leaves null query values out of the URL, so all-null arguments request the first
     * unfiltered page.
     */
    @GET("masters/")
    suspend fun list(
        @Query("category") category: String?,
        @Query("search") search: String?,
        @Query("cursor") cursor: String?,
    ): MastersPage

    @GET("masters/{id}/")
    suspend fun detail(@Path("id") id: Int): Master

    @POST("masters/{id}/reviews/")
    suspend fun addReview(
        @Path("id") id: Int,
        @Body body: ReviewBody,
    )

    /**
     * Retrofit skips null fields, so optional values are omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("masters/")
    suspend fun create(
        @Field("name") name: String,
        @Field("category") category: String,
        @Field("description") description: String?,
        @Field("phone") phone: String?,
        @Field("district") district: String?,
        @Field("price_from") priceFrom: String?,
    ): Master

    /**
     * Pass a page's nextCursor to continue; null starts from the first page.
     */
    @GET("masters/{id}/reviews/")
    suspend fun reviews(
        @Path("id") id: Int,
        @Query("cursor") cursor: String?,
    ): MasterReviewsPage
}
