/*
 * Community feed state; unlike CommunityEventsPage, hasMore defaults to true here.
 */
package com.renvotro.radio.feature.communities

data class CommunityFeedUiState(
    val posts: List<CommunityPost> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
