/*
 * Holds one page of feed items; a missing cursor or flag parses as null and false.
 */
package com.renvotro.radio.feature.feed

import kotlinx.serialization.Serializable

@Serializable
data class FeedPage(
    val items: List<FeedItem>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
