/*
 * Quiz question holding its text, its answer options and a correct value as an Int.
 */
package com.renvotro.radio.feature.games

internal data class QuizQ(val question: String, val options: List<String>, val correct: Int)
