package com.renvotro.radio.feature.games

/**
 * Equality compares all three fields, including the list's contents.
 */
internal data class QuizQ(val q: String, val o: List<String>, val c: Int)
