/*
 * Serializable page of community events with an optional next-page cursor and a more-results flag.
 */
package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

@Serializable
data class CommunityEventsPage(
    val items: List<CommunityEvent>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
