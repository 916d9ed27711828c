/*
 * Suspending Retrofit calls that list events and mark attendance.
 */
package com.renvotro.radio.feature.events

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EventsService {
    /**
     * A null type leaves the query parameter out.
     */
    @GET("events/")
    suspend fun list(@Query("type") type: String?): List<CityEvent>

    @POST("events/{id}/attend")
    suspend fun attend(@Path("id") id: Int): AttendResponse
}
