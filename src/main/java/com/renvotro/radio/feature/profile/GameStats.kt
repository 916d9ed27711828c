/*
 * Serializable trio of game counters; any field missing from input decodes as zero.
 */
package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

@Serializable
data class GameStats(
    val wordsWins: Int = 0,
    val quizRating: Int = 0,
    val cityRank: Int = 0,
)
