/*
 * Serializable chat message from a player; createdAt may be absent and then defaults to null.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

@Serializable
data class MafiaChatMessage(val id: String, val playerId: String, val playerName: String, val text: String, val createdAt: String? = null)
