/*
 * Serializable event fields without id, author or creation time; description defaults to empty,
 * and venue and start may be absent.
 */
package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

@Serializable
data class CommunityEventBody(
    val title: String,
    val description: String = "",
    val venue: String? = null,
    val startsAt: String? = null,
)
