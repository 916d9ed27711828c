/*
 * Holds a paged dialog list in a StateFlow: load fetches pages by cursor and either replaces or
 * appends them, and delete removes a dialog locally first, then falls back to a reset load if the
 * server call fails.
 */
package com.renvotro.radio.feature.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MessagesViewModel : ViewModel() {
    private val _state = MutableStateFlow(MessagesUiState())
    val state: StateFlow<MessagesUiState> = _state
    /**
     * Set from the last successful page; a reset ignores it.
     */
    private var cursor: String? = null
    private var fetching = false
    private var job: Job? = null

    init { load(reset = true) }

    fun load(reset: Boolean) {
        // A next page is dropped while a request is running, and paging stops once hasMore is false;
        // a reset always goes through and cancels the running request.
        if (!reset && (fetching || !_state.value.hasMore)) return
        job?.cancel()
        fetching = true
        // Loading shows only over an empty list, so a refresh keeps the existing dialogs visible.
        if (reset) _state.value = _state.value.copy(loading = _state.value.dialogs.isEmpty(), error = null)
        job = viewModelScope.launch {
            apiCall { messagesService.dialogs(if (reset) null else cursor) }
                .onSuccess { page ->
                    cursor = page.nextCursor
                    // A reset replaces the list; otherwise 20 shown plus 20 fetched gives 40.
                    val all = if (reset) page.items else _state.value.dialogs + page.items
                    // A failure keeps cursor and hasMore, so the same page can be asked for again;
                    // its error shows only over an empty list.
                    _state.value = _state.value.copy(loading = false, dialogs = all, hasMore = page.hasMore)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(loading = false, error = if (_state.value.dialogs.isEmpty()) e.rtMessage() else null)
                }
            fetching = false
        }
    }

    /** Удалить диалог целиком: оптимистично убираем, при ошибке перезагрузка. */
    fun delete(dialog: Dialog) {
        val current = _state.value
        // Drops every dialog with that peer id at once.
        _state.value = current.copy(dialogs = current.dialogs.filterNot { it.peer.id == dialog.peer.id })
        viewModelScope.launch {
            apiCall { messagesService.deleteDialog(dialog.peer.id) }
                .onFailure { load(reset = true) }
        }
    }
}
