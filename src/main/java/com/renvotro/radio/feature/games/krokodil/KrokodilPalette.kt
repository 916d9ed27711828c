/*
 * Default team hex colors, written without '#', and Russian team names, matched by index.
 */
package com.renvotro.radio.feature.games.krokodil

object KrokodilPalette {
    val teamColors = listOf("2CA334", "E4572E", "3A86FF", "F2B705", "8338EC", "17BEBB")
    val teamNames = listOf("Зелёные", "Красные", "Синие", "Жёлтые", "Фиолетовые", "Бирюзовые")
}
