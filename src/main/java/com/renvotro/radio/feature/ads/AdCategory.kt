/*
 * Defines the ad rubrics; each one has a wire name for serialization, a display title, an icon and
 * a query value used to filter the ads feed. The wire names and the query values agree for every
 * rubric except ALL, which is written as "all" but sends no filter. Every property is computed on
 * each read by an exhaustive when over the entries, so nothing is stored per entry.
 */
package com.renvotro.radio.feature.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.filled.Yard
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ad rubrics. [query] is the backend's `category` value;
 * [ALL] maps to no filter.
 */
@Serializable
enum class AdCategory {
    /**
     * Declaration order here is the order of entries and therefore of selectable.
     */
    @SerialName("all") ALL,
    @SerialName("transport") TRANSPORT,
    @SerialName("realty") REALTY,
    @SerialName("services") SERVICES,
    @SerialName("home_garden") HOME_GARDEN,
    @SerialName("repair") REPAIR,
    @SerialName("electronics") ELECTRONICS,
    @SerialName("jobs") JOBS,
    @SerialName("personal") PERSONAL,
    @SerialName("sport") SPORT,
    @SerialName("animals") ANIMALS,
    @SerialName("business") BUSINESS,
    @SerialName("kids") KIDS,
    @SerialName("medical") MEDICAL,
    @SerialName("issykkul") ISSYKKUL,
    @SerialName("free") FREE,
    @SerialName("beauty") BEAUTY,
    /**
     * The wire name "buysel" is not the lowercased constant name ("buysell"), which is why query
     * has to handle this entry by itself.
     */
    @SerialName("buysel") BUYSELL;

    /**
     * Russian display labels; because the when has no else branch, adding an entry without a title
     * fails to compile.
     */
    val title: String
        get() = when (this) {
            ALL -> "Все"
            TRANSPORT -> "Транспорт"
            REALTY -> "Недвижимость"
            SERVICES -> "Услуги"
            HOME_GARDEN -> "Дом и сад"
            REPAIR -> "Ремонт и строительство"
            ELECTRONICS -> "Техника и электроника"
            JOBS -> "Работа"
            PERSONAL -> "Личные вещи"
            SPORT -> "Спорт и хобби"
            ANIMALS -> "Животные"
            BUSINESS -> "Бизнес-оборудование"
            KIDS -> "Детский мир"
            MEDICAL -> "Медтовары"
            ISSYKKUL -> "Отдых на Иссык-Куле"
            FREE -> "Находки, отдам даром"
            BEAUTY -> "Красота"
            BUYSELL -> "Куплю/Продам"
        }

    /**
     * Icon lookup that is exhaustive in the same way as title, so every new entry needs an icon
     * too.
     */
    val icon: ImageVector
        get() = when (this) {
            ALL -> Icons.Filled.Apps
            TRANSPORT -> Icons.Filled.DirectionsCar
            REALTY -> Icons.Filled.Home
            SERVICES -> Icons.Filled.Build
            HOME_GARDEN -> Icons.Filled.Yard
            REPAIR -> Icons.Filled.Construction
            ELECTRONICS -> Icons.Filled.Devices
            JOBS -> Icons.Filled.Work
            PERSONAL -> Icons.Filled.Checkroom
            SPORT -> Icons.Filled.SportsSoccer
            ANIMALS -> Icons.Filled.Pets
            BUSINESS -> Icons.Filled.Business
            KIDS -> Icons.Filled.ChildCare
            MEDICAL -> Icons.Filled.MedicalServices
            ISSYKKUL -> Icons.Filled.BeachAccess
            FREE -> Icons.Filled.CardGiftcard
            BEAUTY -> Icons.Filled.ContentCut
            BUYSELL -> Icons.Filled.ShoppingBag
        }

    /** Backend query value (`null` for [ALL] — no filter). */
    val query: String?
        get() = when (this) {
            // Retrofit leaves out null query parameters, so ALL sends list() with no category at
            // all.
            ALL -> null
            // This must be spelled out, because the else branch would give "buysell" and the value
            // would then differ from the wire name.
            BUYSELL -> "buysel"
            else -> name.lowercase()
        }

    /**
     * The selectable getter runs entries.filter on every access and returns a new list each time,
     * with 15 of the 18 entries in declaration order.
     */
    companion object {
        /** Every rubric except [ALL], [BEAUTY] and [BUYSELL]. */
        val selectable: List<AdCategory> get() = entries.filter { it != ALL && it != BEAUTY && it != BUYSELL }
    }
}
