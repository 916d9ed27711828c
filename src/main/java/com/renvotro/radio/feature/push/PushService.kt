/*
 * Retrofit endpoints for the device push token and the notification toggles.
 */
package com.renvotro.radio.feature.push

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

/** push/: токен устройства (/users/device-token/) и тумблеры уведомлений. */
interface PushService {
    @POST("users/device-token/")
    suspend fun sendDeviceToken(@Body body: DeviceTokenBody)

    /**
     * The keys of the map are not checked here; the caller picks them.
     */
    @PUT("users/notification-settings/")
    suspend fun updateSettings(@Body settings: Map<String, Boolean>)
}
