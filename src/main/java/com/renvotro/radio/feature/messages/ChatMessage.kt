/*
 * Holds one chat message as a value kotlinx.serialization can encode and decode.
 */
package com.renvotro.radio.feature.messages

import kotlinx.serialization.Serializable

/**
 * Input may omit defaulted properties, which then take their defaults.
 */
@Serializable
data class ChatMessage(
    val id: Int,
    val senderId: Int = -1,
    val text: String,
    val createdAt: String = "",
    val isMine: Boolean = false,
)
