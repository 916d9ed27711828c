package com.renvotro.radio.feature.events

import kotlinx.serialization.Serializable

// Даты (String?) не парсим — хранятся как строки.
@Serializable
data class CityEvent(
    val id: Int,
    val title: String,
    val description: String = "",
    val image: String? = null,
    val eventType: String = "all",
    val venue: String? = null,
    val startsAt: String? = null,
    val price: String? = null,
    val organizer: String? = null,
    val attendees: Int = 0,
    val createdAt: String? = null,
)
