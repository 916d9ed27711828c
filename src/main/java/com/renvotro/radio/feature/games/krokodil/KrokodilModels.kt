package com.renvotro.radio.feature.games.krokodil

import androidx.compose.ui.graphics.Color

/** Parse a 6-digit hex color (optional leading '#') into a Compose [Color]; invalid input gives white. */
fun colorFromHex(hex: String): Color {
    // Invalid hex gives white. Only the low 24 bits are read, so "FF2CA334" gives the same opaque
    // color as "2CA334".
    val n = hex.removePrefix("#").toLongOrNull(16) ?: 0xFFFFFF
    val r = ((n shr 16) and 0xFF) / 255f
    val g = ((n shr 8) and 0xFF) / 255f
    val b = (n and 0xFF) / 255f
    return Color(r, g, b)
}
