/*
 * Pairs a drawn word with its category and its cell kind.
 */
package com.renvotro.radio.feature.games.krokodil

data class KrokodilDraw(
    val word: KrokodilWord,
    val category: KrokodilWordCategory,
    val cellKind: KrokodilCellKind,
)
