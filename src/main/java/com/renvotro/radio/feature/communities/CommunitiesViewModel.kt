/*
 * Keeps the communities screen state in a StateFlow and fills it page by page from
 * communitiesService. Search edits are debounced and reload from the first page, while next-page
 * calls append using the saved cursor. Join and leave update the list at once and are undone if
 * the call fails.
 */
package com.renvotro.radio.feature.communities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CommunitiesViewModel : ViewModel() {
    private val _state = MutableStateFlow(CommunitiesUiState())
    val state: StateFlow<CommunitiesUiState> = _state

    /**
     * Next-page position from the last successful response, sent only on non-reset loads.
     */
    private var cursor: String? = null
    private var searchJob: Job? = null
    private var fetching = false
    private var job: Job? = null

    init { load(reset = true) }

    fun onSearchChange(value: String) {
        _state.value = _state.value.copy(search = value)
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Each keystroke cancels the pending wait, so only a 350 ms pause reloads.
            delay(350)
            load(reset = true)
        }
    }

    fun load(reset: Boolean) {
        // While a request is in flight, a next page returns without loading; a reset cancels it, as
        // its answer is for the old search.
        if (!reset && (fetching || !_state.value.hasMore)) return
        job?.cancel()
        fetching = true
        // The full loading indicator shows only when nothing is listed, so refreshing existing
        // items stays quiet.
        if (reset) _state.value = _state.value.copy(loading = _state.value.all.isEmpty(), error = null)

        val query = _state.value.search.ifBlank { null }
        job = viewModelScope.launch {
            val r = apiCall { communitiesService.list(search = query, cursor = if (reset) null else cursor) }
            r.onSuccess { res ->
                cursor = res.nextCursor
                // A reset replaces the list and a next page appends, e.g. 20 plus 20 gives 40.
                val next = if (reset) res.items else _state.value.all + res.items
                _state.value = _state.value.copy(all = next, loading = false, hasMore = res.hasMore)
            }.onFailure { e ->
                _state.value = _state.value.copy(loading = false, error = if (_state.value.all.isEmpty()) e.rtMessage() else null)
            }
            // Cleared after either outcome so paging can resume; failures show an error only over
            // an empty list.
            fetching = false
        }
    }

    fun toggleJoin(community: Community) {
        val willJoin = !community.isJoined
        // optimistic update
        _state.value = _state.value.copy(all = _state.value.all.map {
            // The count moves by one, e.g. joining at 10 members shows 11.
            if (it.id == community.id) it.copy(isJoined = willJoin, membersCount = it.membersCount + if (willJoin) 1 else -1) else it
        })
        viewModelScope.launch {
            val r = if (willJoin) apiCall { communitiesService.join(community.id) }
                    else apiCall { communitiesService.leave(community.id) }
            r.onFailure {
                // revert on failure
                _state.value = _state.value.copy(all = _state.value.all.map {
                    // The opposite step is applied to the current count, so 11 returns to 10.
                    if (it.id == community.id) it.copy(isJoined = !willJoin, membersCount = it.membersCount + if (willJoin) -1 else 1) else it
                })
            }
        }
    }
}
