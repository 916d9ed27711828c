/*
 * Serializable chat event with a type string, plus an optional message and typing flag that
 * default to null.
 */
package com.renvotro.radio.feature.messages

import kotlinx.serialization.Serializable

@Serializable
data class WsChatIncoming(
    val type: String,
    val message: ChatMessage? = null,
    val isTyping: Boolean? = null
)
