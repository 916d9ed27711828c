/*
 * Serializable community event with an id and author; description defaults to empty, and venue,
 * start and creation times may be absent.
 */
package com.renvotro.radio.feature.communities

import com.renvotro.radio.feature.feed.FeedAuthor
import kotlinx.serialization.Serializable

@Serializable
data class CommunityEvent(
    val id: Int,
    val title: String,
    val description: String = "",
    val venue: String? = null,
    val startsAt: String? = null,
    val createdAt: String? = null,
    val author: FeedAuthor,
)
