/*
 * Holds the app's fixed colour palette as Compose Color constants, given as ARGB hex with full
 * alpha, so that screens like ScreenHeader draw with the same colours.
 */
package com.renvotro.radio.core.theme

import androidx.compose.ui.graphics.Color

object Rt {
    val background = Color(0xFF0D0D0D)
    val surface = Color(0xFF1A1A1A)
    val card = Color(0xFF242424)
    val border = Color(0xFF2A2A2A)
    val accent = Color(0xFF2CA334)
    val accentSoft = Color(0xFF36C542)
    val textPrimary = Color(0xFFFFFFFF)
    val textSecondary = Color(0xFF8A8A8A)
    /** Text and icons drawn on an accent fill. */
    val textOnAccent = Color(0xFFFFFFFF)
    val purple = Color(0xFF2F126C)
}
