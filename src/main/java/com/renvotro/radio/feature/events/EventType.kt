/*
 * Lists the event categories. Each constant serializes under its lowercase SerialName, and the
 * title, icon and query getters map it to a Russian label, a filled Material icon and an API
 * filter value. Query comes from name.lowercase(), not from SerialName, and for all seven
 * constants the two are the same string: SPORT gives "sport". Renaming a constant changes its
 * query unless its SerialName is changed to match.
 */
package com.renvotro.radio.feature.events

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.TheaterComedy
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Типы событий: заголовок, иконка и query для API.
@Serializable
enum class EventType {
    /**
     * ALL serializes as "all", the same string CityEvent.eventType defaults to.
     */
    @SerialName("all") ALL,
    @SerialName("concert") CONCERT,
    @SerialName("sport") SPORT,
    @SerialName("culture") CULTURE,
    @SerialName("education") EDUCATION,
    @SerialName("holiday") HOLIDAY,
    @SerialName("sale") SALE;

    /**
     * This when covers every constant, so a new constant won't compile until it has a title.
     */
    val title: String
        get() = when (this) {
            ALL -> "Все"
            CONCERT -> "Концерты"
            SPORT -> "Спорт"
            CULTURE -> "Культура"
            EDUCATION -> "Обучение"
            HOLIDAY -> "Праздники"
            SALE -> "Акции"
        }

    val icon: ImageVector
        get() = when (this) {
            ALL -> Icons.Filled.CalendarMonth
            CONCERT -> Icons.Filled.Mic
            SPORT -> Icons.Filled.SportsSoccer
            CULTURE -> Icons.Filled.TheaterComedy
            EDUCATION -> Icons.Filled.School
            HOLIDAY -> Icons.Filled.Celebration
            SALE -> Icons.Filled.LocalOffer
        }

    /** query-параметр для API (ALL → null). */
    val query: String?
        get() = if (this == ALL) null else name.lowercase()
}
