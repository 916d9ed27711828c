package com.renvotro.radio.feature.feed

/**
 * hasMore starts true, unlike FeedPage's default, before any page has loaded.
 */
data class FeedUiState(
    val items: List<FeedItem> = emptyList(),
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    /** A next page is being fetched; the list's tail shows it. */
    val loadingMore: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
