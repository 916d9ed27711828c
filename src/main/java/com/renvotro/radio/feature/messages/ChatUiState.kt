package com.renvotro.radio.feature.messages

/**
 * Defaults give an empty chat where sending is allowed and nobody types. [error] is set when the
 * history failed to load for a reason other than 403.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val canMessage: Boolean = true,
    val typing: Boolean = false,
    val error: String? = null,
)
