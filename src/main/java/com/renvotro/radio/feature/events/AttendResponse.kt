/*
 * A serializable response with one required integer, attendees; decoding needs it present because
 * it has no default.
 */
package com.renvotro.radio.feature.events

@kotlinx.serialization.Serializable
data class AttendResponse(
    val attendees: Int,
)
