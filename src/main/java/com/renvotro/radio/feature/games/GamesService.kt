/*
 * Retrofit endpoints for the games feature; both are suspend functions, so call them from a
 * coroutine.
 */
package com.renvotro.radio.feature.games

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GamesService {
    /**
     * The name travels as a URL query parameter.
     */
    @GET("games/city-exists") suspend fun cityExists(@Query("name") name: String): CityExists
    @POST("games/result") suspend fun submitResult(@Body body: GameResultIn)
}
