/*
 * Keeps the events screen state, loading on creation and again on each new type filter. Only the
 * latest load job is tracked; attend runs separately and swaps in the returned attendee count for
 * the event with the same id.
 */
package com.renvotro.radio.feature.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EventsViewModel : ViewModel() {
    private val _state = MutableStateFlow(EventsUiState())
    val state: StateFlow<EventsUiState> = _state

    private var job: Job? = null

    init { load() }

    fun selectType(type: EventType) {
        // Reselecting the current type returns early, so no redundant request is sent.
        if (type == _state.value.type) return
        _state.value = _state.value.copy(type = type)
        load()
    }

    fun load() {
        _state.value = _state.value.copy(loading = true, error = null)
        // The running request is cancelled, so an earlier type's answer can't overwrite this one.
        job?.cancel()
        job = viewModelScope.launch {
            // The type is read inside the coroutine, after the state update above.
            apiCall { eventsService.list(_state.value.type.query) }
                .onSuccess { _state.value = _state.value.copy(events = it, loading = false) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.rtMessage()) }
        }
    }

    fun attend(event: CityEvent) {
        viewModelScope.launch {
            // On failure nothing changes: counts stay as they were and no error is set.
            apiCall { eventsService.attend(event.id) }.onSuccess { res ->
                _state.value = _state.value.copy(events = _state.value.events.map {
                    if (it.id == event.id) it.copy(attendees = res.attendees) else it
                })
            }
        }
    }
}
