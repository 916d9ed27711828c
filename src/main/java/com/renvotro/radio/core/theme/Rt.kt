package com.renvotro.radio.core.theme

import androidx.compose.ui.graphics.Color

object Rt {
    /**
     * All values are ARGB with alpha FF, so every colour is fully opaque.
     */
    val Background = Color(0xFF0D0D0D)
    val Surface = Color(0xFF1A1A1A)
    val Card = Color(0xFF242424)
    val Border = Color(0xFF2A2A2A)
    val Accent = Color(0xFF2CA334)
    val AccentSoft = Color(0xFF36C542)
    val TextPrimary = Color(0xFFFFFFFF)
    val TextSecondary = Color(0xFF8A8A8A)
    val Purple = Color(0xFF2F126C)
}
