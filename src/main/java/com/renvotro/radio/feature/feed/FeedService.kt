/*
 * Retrofit endpoints that fetch a feed page by cursor, where a null cursor drops the query
 * parameter, and that like an item by id.
 */
package com.renvotro.radio.feature.feed

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedService {
    @GET("feed/")
    suspend fun feed(@Query("cursor") cursor: String?): FeedPage

    @POST("feed/{id}/like/")
    suspend fun like(@Path("id") id: Int)
}
