/*
 * A team with its id, display name, hex color and board position.
 */
package com.renvotro.radio.feature.games.krokodil

import androidx.compose.ui.graphics.Color

data class KrokodilTeam(
    val id: Int,
    val name: String,
    val colorHex: String,
    val position: Int = 0,
) {
    val color: Color get() = colorFromHex(colorHex)
}
