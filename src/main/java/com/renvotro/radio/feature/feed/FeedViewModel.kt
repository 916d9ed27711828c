/*
 * Holds a paged feed in a StateFlow and fills it from feedService. load fetches the first page on
 * reset, or otherwise the page after the stored cursor, and appends it; the fetching flag drops
 * calls while a request runs. toggleLike flips a like at once and sends the request afterward.
 */
package com.renvotro.radio.feature.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FeedViewModel : ViewModel() {

    private val _state = MutableStateFlow(FeedUiState())
    val state: StateFlow<FeedUiState> = _state

    /**
     * Next-page token from the last successful page; sent only when not resetting.
     */
    private var cursor: String? = null
    /**
     * Set before launching and cleared after success or failure, so overlapping calls are dropped
     * rather than queued.
     */
    private var fetching = false

    init { load(reset = true) }

    fun refresh() = load(reset = true)

    fun load(reset: Boolean) {
        if (fetching) return
        // Paging stops once a page reports hasMore false; a reset still proceeds.
        if (!reset && !_state.value.hasMore) return
        fetching = true
        // An empty list shows full loading, while a non-empty one shows refreshing and keeps its
        // items visible.
        if (reset) _state.value = _state.value.copy(
            loading = _state.value.items.isEmpty(),
            refreshing = _state.value.items.isNotEmpty(),
            error = null,
        ) else _state.value = _state.value.copy(loadingMore = true)
        viewModelScope.launch {
            // On failure, error is set only when no items exist, so a failed refresh or next page
            // keeps the list without an error.
            apiCall { feedService.feed(if (reset) null else cursor) }
                .onSuccess { page ->
                    cursor = page.nextCursor
                    // Reset replaces the list; paging appends, so 20 items plus a 20-item page
                    // gives 40.
                    val items = if (reset) page.items else _state.value.items + page.items
                    _state.value = _state.value.copy(
                        items = items,
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        hasMore = page.hasMore,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        error = if (_state.value.items.isEmpty()) e.rtMessage() else null,
                    )
                }
            fetching = false
        }
    }

    fun toggleLike(item: FeedItem) {
        // optimistic update
        val updated = _state.value.items.map {
            if (it.id == item.id) it.copy(
                isLiked = !it.isLiked,
                likesCount = it.likesCount + if (it.isLiked) -1 else 1,
            ) else it
        }
        _state.value = _state.value.copy(items = updated)
        viewModelScope.launch {
            // On failure the item gets back the like state and count it had before the tap.
            apiCall { feedService.like(item.id) }.onFailure {
                _state.value = _state.value.copy(items = _state.value.items.map {
                    if (it.id == item.id) it.copy(isLiked = item.isLiked, likesCount = item.likesCount) else it
                })
            }
        }
    }
}
