/*
 * Serializable request body pairing a game identifier with its score.
 */
package com.renvotro.radio.feature.games

import kotlinx.serialization.Serializable

@Serializable data class GameResultIn(val game: String, val score: Int)
