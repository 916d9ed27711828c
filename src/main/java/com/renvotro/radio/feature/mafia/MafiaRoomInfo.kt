/*
 * Serializable room snapshot; absent counts default to zero players, capacity twelve, minimum six.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

@Serializable
data class MafiaRoomInfo(
    val roomId: String,
    val playerCount: Int = 0,
    val capacity: Int = 12,
    val minPlayers: Int = 6,
)
