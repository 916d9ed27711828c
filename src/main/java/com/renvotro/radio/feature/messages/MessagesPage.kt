package com.renvotro.radio.feature.messages

import kotlinx.serialization.Serializable

/**
 * Missing nextCursor and hasMore decode as null and false.
 */
@Serializable
internal data class MessagesPage(
    val items: List<ChatMessage>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    // null — сервер не прислал это поле
    val canMessage: Boolean? = null,
)
