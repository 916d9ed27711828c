/*
 * Holds a paged post feed for one community and exposes it as a StateFlow for the UI. load fetches
 * pages through apiCall with a cursor and either replaces or appends them, while the fetching flag
 * keeps one request in flight. prepend and toggleLike edit the list locally, and toggleLike and
 * report send network calls whose results are not read.
 */
package com.renvotro.radio.feature.communities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CommunityFeedViewModel(private val communityId: Int) : ViewModel() {

    private val _state = MutableStateFlow(CommunityFeedUiState())
    val state: StateFlow<CommunityFeedUiState> = _state

    /**
     * Next-page token from the last successful page, sent only when not resetting.
     */
    private var cursor: String? = null
    private var fetching = false

    init { load(reset = true) }

    fun load(reset: Boolean) {
        // A reset proceeds even when hasMore is false, but appending stops once the server reports
        // no more pages.
        if (fetching || (!reset && !_state.value.hasMore)) return
        fetching = true
        // The spinner shows only when the list is empty, so a refresh keeps existing posts
        // visible.
        if (reset) _state.value = _state.value.copy(loading = _state.value.posts.isEmpty(), error = null)
        viewModelScope.launch {
            apiCall { communitiesService.posts(communityId, if (reset) null else cursor) }
                .onSuccess { page ->
                    cursor = page.nextCursor
                    val merged = if (reset) page.items else _state.value.posts + page.items
                    _state.value = _state.value.copy(
                        posts = merged, loading = false, hasMore = page.hasMore,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        loading = false,
                        error = if (_state.value.posts.isEmpty()) it.rtMessage() else null,
                    )
                }
            // This runs after either branch, so the next load can start.
            fetching = false
        }
    }

    fun prepend(post: CommunityPost) {
        _state.value = _state.value.copy(posts = listOf(post) + _state.value.posts)
    }

    fun toggleLike(post: CommunityPost) {
        _state.value = _state.value.copy(
            posts = _state.value.posts.map {
                if (it.id == post.id)
                    // isLiked is read before it is flipped, so a liked post with 5 likes becomes
                    // unliked with 4.
                    it.copy(isLiked = !it.isLiked, likesCount = it.likesCount + if (it.isLiked) -1 else 1)
                else it
            }
        )
        viewModelScope.launch { apiCall { communitiesService.likePost(post.id) } }
    }

    fun report(post: CommunityPost) {
        viewModelScope.launch { apiCall { communitiesService.reportPost(post.id) } }
    }
}
