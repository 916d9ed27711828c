/*
 * Defines the master categories, each with a JSON name, a display title, a Material icon and a
 * server filter value. The serial names are the lowercase entry names, so for every entry but ALL
 * the query equals the serial name: PLUMBER decodes from plumber and queries as plumber. ALL
 * stands for no filter, so its query is null and it is left out of selectable.
 */
package com.renvotro.radio.feature.masters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Handyman
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Plumbing
import androidx.compose.ui.graphics.vector.ImageVector

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName strings are written out separately from the entry names, so renaming an entry
 * changes query but not the JSON name, and the two could drift apart.
 */
@Serializable
enum class MasterCategory {
    @SerialName("all")
    ALL,

    @SerialName("plumber")
    PLUMBER,

    @SerialName("electrician")
    ELECTRICIAN,

    @SerialName("repair")
    REPAIR,

    @SerialName("beauty")
    BEAUTY,

    @SerialName("tutor")
    TUTOR,

    @SerialName("cleaning")
    CLEANING,

    @SerialName("auto")
    AUTO,

    @SerialName("builder")
    BUILDER,

    @SerialName("other")
    OTHER;

    /**
     * Both this when and the icon one below are exhaustive with no else branch, so a new entry
     * fails to compile until it has a title and an icon.
     */
    val title
        get() =
            when (this) {
                ALL -> "Все"
                PLUMBER -> "Сантехники"
                ELECTRICIAN -> "Электрики"
                REPAIR -> "Ремонт"
                BEAUTY -> "Красота"
                TUTOR -> "Репетиторы"
                CLEANING -> "Уборка"
                AUTO -> "Авто"
                BUILDER -> "Строители"
                OTHER -> "Другое"
            }

    val icon: ImageVector
        get() =
            when (this) {
                ALL -> Icons.Filled.Handyman
                PLUMBER -> Icons.Filled.Plumbing
                ELECTRICIAN -> Icons.Filled.Bolt
                REPAIR -> Icons.Filled.Build
                BEAUTY -> Icons.Filled.Brush
                TUTOR -> Icons.Filled.MenuBook
                CLEANING -> Icons.Filled.CleaningServices
                AUTO -> Icons.Filled.DirectionsCar
                BUILDER -> Icons.Filled.Construction
                OTHER -> Icons.Filled.AutoAwesome
            }

    // Filter value sent to the server; ALL means no filter.
    val query
        get() = if (this == ALL) null else name.lowercase()

    companion object {
        // Rebuilt from entries on every access, in declaration order, giving the nine categories
        // other than ALL.
        val selectable
            get() = entries.filterNot { it == ALL }
    }
}
