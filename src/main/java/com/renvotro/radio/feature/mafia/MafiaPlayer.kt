/*
 * Serializable player record whose role defaults to null and who starts alive and not a bot.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

@Serializable
data class MafiaPlayer(
    val id: String,
    val name: String,
    val avatarUrl: String? = null,
    val role: MafiaRole? = null,
    val isAlive: Boolean = true,
    val isBot: Boolean = false,
)
