package com.renvotro.radio.feature.communities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Threaded comments on a community post. */
class CommentsViewModel(private val postId: Int) : ViewModel() {

    private val _items = MutableStateFlow<List<CommunityComment>>(emptyList())
    val items: StateFlow<List<CommunityComment>> = _items

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    /** Set when replying to a specific thread. */
    var replyTo = MutableStateFlow<CommunityComment?>(null)

    init { load() }

    private fun load() {
        viewModelScope.launch {
            // Only the first page is fetched, because the cursor is null.
            apiCall { communitiesService.comments(postId, null) }.onSuccess { _items.value = it.items }
            // Cleared whether or not the load succeeded; after a failure the list stays empty.
            _loading.value = false
        }
    }

    fun send(text: String) {
        // Blank or whitespace-only text sends nothing.
        val t = text.trim(); if (t.isEmpty()) return
        // Replies always attach to the top-level comment of the thread
        val parentId = replyTo.value?.let { it.parentId ?: it.id }
        // The reply target is cleared before the request runs, so a failed send does not restore
        // it.
        replyTo.value = null
        viewModelScope.launch {
            apiCall { communitiesService.createComment(postId, CommentBody(t, parentId)) }.onSuccess {
                // Only when the call succeeds: a reply goes after the last comment of its thread, a
                // top-level comment at the end.
                val at = if (it.parentId == null) _items.value.size
                    else _items.value.indexOfLast { c -> c.id == it.parentId || c.parentId == it.parentId } + 1
                _items.value = _items.value.toMutableList().apply { add(at, it) }
            }
        }
    }
}
