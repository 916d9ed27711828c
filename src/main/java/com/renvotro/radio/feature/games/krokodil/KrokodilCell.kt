/*
 * One board square: its position index and its task kind.
 */
package com.renvotro.radio.feature.games.krokodil

data class KrokodilCell(val index: Int, val kind: KrokodilCellKind)
