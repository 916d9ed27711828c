/*
 * Maps each game mode to a stored raw key, plus a Russian title and a player hint.
 */
package com.renvotro.radio.feature.games.krokodil

enum class KrokodilWordCategory(val raw: String) {
    PANTOMIME("pantomime"),
    EXPLAIN("explain"),
    DRAW("draw");

    val title: String
        get() = when (this) {
            PANTOMIME -> "Пантомима"
            EXPLAIN -> "Объясни словами"
            DRAW -> "Нарисуй"
        }

    val hint: String
        get() = when (this) {
            PANTOMIME -> "Покажи слово жестами, без звуков и слов"
            EXPLAIN -> "Объясни словами, не называя запрещённые"
            DRAW -> "Нарисуй слово, без букв и цифр"
        }

    companion object {
        /**
         * Unknown or empty raw values fall back to PANTOMIME instead of failing, so "sing" yields
         * PANTOMIME.
         */
        fun fromRaw(v: String): KrokodilWordCategory =
            entries.firstOrNull { it.raw == v } ?: PANTOMIME
    }
}
