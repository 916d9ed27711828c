/*
 * Immutable, serializable snapshot of one mafia game room.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that lacks a key yields an empty lobby at round 0
 * with no winner.
 */
@Serializable
data class MafiaGameState(
    val roomId: String = "",
    val phase: MafiaPhase = MafiaPhase.LOBBY,
    val players: List<MafiaPlayer> = emptyList(),
    val chatMessages: List<MafiaChatMessage> = emptyList(),
    val votes: List<MafiaVote> = emptyList(),
    val round: Int = 0,
    val winner: MafiaWinner? = null
)
