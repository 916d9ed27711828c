/*
 * Immutable screen state whose defaults describe an idle, error-free screen with no events.
 */
package com.renvotro.radio.feature.events

data class EventsUiState(
    val events: List<CityEvent> = emptyList(),
    val type: EventType = EventType.ALL,
    val loading: Boolean = false,
    val error: String? = null,
)
