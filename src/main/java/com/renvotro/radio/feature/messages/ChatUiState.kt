package com.renvotro.radio.feature.messages

/**
 * Defaults give an empty chat where sending is allowed and nobody types.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val canMessage: Boolean = true,
    val typing: Boolean = false,
)
