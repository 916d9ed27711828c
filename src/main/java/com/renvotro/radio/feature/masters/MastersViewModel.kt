/*
 * Loads masters page by page and publishes them through one MastersUiState flow. Construction, a
 * new category and a settled search edit each start a reset load. load(reset = false) fetches the
 * next page with the saved cursor.
 */
package com.renvotro.radio.feature.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MastersViewModel : ViewModel() {
    private val _state = MutableStateFlow(MastersUiState())
    val state: StateFlow<MastersUiState> = _state

    /**
     * Next-page token from the last successful page; a reset ignores it and starts from the first
     * page.
     */
    private var cursor: String? = null
    /**
     * Set when a load starts and cleared after its result is applied; it blocks overlapping
     * next-page requests.
     */
    private var fetching = false
    private var job: Job? = null
    private var searchJob: Job? = null

    init {
        load(reset = true)
    }

    fun selectCategory(c: MasterCategory) {
        // Picking the current category again starts no reload.
        if (c == _state.value.category) return
        _state.value = _state.value.copy(category = c)
        load(reset = true)
    }

    fun onSearchChange(v: String) {
        _state.value = _state.value.copy(search = v)
        // debounce: перезагрузка после паузы в вводе
        searchJob?.cancel()
        // Each edit restarts the wait. Typing "a" then "ab" within 350 ms cancels the first wait,
        // so only one reload runs.
        searchJob = viewModelScope.launch {
            delay(350)
            load(reset = true)
        }
    }

    fun load(reset: Boolean) {
        // Only one request runs at a time; a next page asked for during a fetch returns at once, a
        // reset cancels the fetch of the old filter, and paging stops once hasMore is false.
        if (!reset && (fetching || !_state.value.hasMore)) return
        job?.cancel()
        fetching = true
        // The spinner shows only when the list is empty; an existing list stays visible during a
        // reset load.
        if (reset) _state.value = _state.value.copy(loading = _state.value.masters.isEmpty(), error = null)
        // The filter is captured now, so the request uses the category and search as of this call.
        val snapshot = _state.value
        job = viewModelScope.launch {
            val res = apiCall {
                mastersService.list(
                    category = snapshot.category.query,
                    search = snapshot.search.ifBlank { null },
                    cursor = if (reset) null else cursor,
                )
            }
            res.onSuccess { page ->
                cursor = page.nextCursor
                // A reset replaces the list; a next page appends to it.
                val list = if (reset) page.items else _state.value.masters + page.items
                _state.value = _state.value.copy(
                    masters = list, loading = false, hasMore = page.hasMore
                )
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    loading = false,
                    error = if (_state.value.masters.isEmpty()) e.rtMessage() else null,
                )
            }
            fetching = false
        }
    }
}
