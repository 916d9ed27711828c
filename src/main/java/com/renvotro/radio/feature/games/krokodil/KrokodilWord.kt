/*
 * Holds one Krokodil game word with its category, difficulty and forbidden words.
 */
package com.renvotro.radio.feature.games.krokodil

data class KrokodilWord(
    val category: KrokodilWordCategory,
    val difficulty: String,
    val text: String,
    val forbiddenWords: List<String>,
)
