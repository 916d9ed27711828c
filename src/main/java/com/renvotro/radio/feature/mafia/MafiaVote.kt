package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

// =================================================================
// ╔═══ MAFIA MODELS ═══╗
// =================================================================

@Serializable
data class MafiaVote(
    val voterId: String,
    val targetId: String
)
