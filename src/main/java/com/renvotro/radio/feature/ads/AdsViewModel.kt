/*
 * Keeps the ads screen state in one StateFlow and fills it from adsService via apiCall. Category
 * changes reload at once, search edits reload after a 350 ms pause, and load(reset = false)
 * appends the next page using the stored cursor.
 */
package com.renvotro.radio.feature.ads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Categorised, searchable, cursor-paginated feed. */
class AdsViewModel : ViewModel() {
    private val _state = MutableStateFlow(AdsUiState())
    val state: StateFlow<AdsUiState> = _state

    /**
     * Cursor from the last successful page; sent only when appending, never on a reset.
     */
    private var cursor: String? = null
    private var fetching = false
    private var job: Job? = null
    private var searchJob: Job? = null

    init { load(reset = true) }

    fun selectCategory(category: AdCategory) {
        // Reselecting the current category changes nothing and triggers no reload.
        if (category == _state.value.category) return
        _state.value = _state.value.copy(category = category)
        load(reset = true)
    }

    fun onSearchChange(value: String) {
        _state.value = _state.value.copy(search = value)
        // Each keystroke restarts the delay, so only the last edit within 350 ms reaches load.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(350) // debounce
            load(reset = true)
        }
    }

    fun load(reset: Boolean) {
        // One request at a time; a next page arriving meanwhile is dropped, a reset cancels the
        // request of the old filter.
        if (!reset && (fetching || !_state.value.hasMore)) return
        job?.cancel()
        fetching = true
        if (reset) _state.value = _state.value.copy(loading = true, error = null)
        // Snapshot taken after the loading update, so the request uses the filters current at
        // launch.
        val s = _state.value
        job = viewModelScope.launch {
            apiCall {
                adsService.list(
                    category = s.category.query,
                    search = s.search.takeIf { it.isNotBlank() },
                    cursor = if (reset) null else cursor,
                )
            }.onSuccess { page ->
                cursor = page.nextCursor
                // A reset replaces the list while a next page appends, so 20 shown plus 20 fetched
                // gives 40; on failure the error shows only when the list is empty.
                _state.value = _state.value.copy(
                    ads = if (reset) page.ads else _state.value.ads + page.ads,
                    hasMore = page.hasMore,
                    loading = false,
                )
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    loading = false,
                    error = if (_state.value.ads.isEmpty()) e.rtMessage() else null,
                )
            }
            fetching = false
        }
    }
}
