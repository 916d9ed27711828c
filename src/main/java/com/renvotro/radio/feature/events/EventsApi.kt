/*
 * Creates one EventsService from the shared Net.retrofit instance, on first use.
 */
package com.renvotro.radio.feature.events

import com.renvotro.radio.core.network.Net

val eventsService: EventsService by lazy {
    Net.retrofit.create(EventsService::class.java)
}
