/*
 * Defines four serializable game roles, each mapped to a Russian display title and a Russian
 * action label.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MafiaRole {
    /**
     * Serialized form uses these lowercase names rather than the constant names, so changing them
     * changes stored or sent data.
     */
    @SerialName("mafia")
    MAFIA,
    @SerialName("civilian")
    CIVILIAN,
    @SerialName("doctor")
    DOCTOR,
    @SerialName("detective")
    DETECTIVE;

    val title: String
        get() = when (this) {
            MAFIA      -> "Мафия"
            CIVILIAN   -> "Мирный житель"
            DOCTOR     -> "Доктор"
            DETECTIVE  -> "Детектив"
        }

    val actionTitle: String
        get() = when (this) {
            MAFIA      -> "Выбрать жертву"
            CIVILIAN   -> "Выдвинуть обвинение"
            DOCTOR     -> "Спасти игрока"
            DETECTIVE  -> "Проверить игрока"
        }

    /**
     * Only MAFIA returns true; the other three roles do not.
     */
    fun isMafia(): Boolean = this == MAFIA
}
