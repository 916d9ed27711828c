package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

/**
 * One page of posts in a community feed.
 */
@Serializable
data class CommunityPostsPage(
    val items: List<CommunityPost>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
