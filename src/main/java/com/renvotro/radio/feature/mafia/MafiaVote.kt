/*
 * Serializable pairing of a voter's id with the id they voted for.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

@Serializable
data class MafiaVote(
    val voterId: String,
    val targetId: String
)
