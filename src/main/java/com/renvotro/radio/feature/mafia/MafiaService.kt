/*
 * Retrofit endpoints for reading the room and toggling subscription; unsubscribe reuses the
 * subscribe path with PATCH instead of POST.
 */
package com.renvotro.radio.feature.mafia

import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

interface MafiaService {
    @GET("mafia/room")
    suspend fun room(): MafiaRoomInfo

    @POST("mafia/subscribe")
    suspend fun subscribe()

    @PATCH("mafia/subscribe")
    suspend fun unsubscribe()
}
