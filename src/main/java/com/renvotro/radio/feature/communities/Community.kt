package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

/**
 * Сообщество Renvotro: тема, описание, эмодзи,
 * счётчики участников и онлайна, флаг «закрытое».
 */
@Serializable
data class Community(
    val id: Int,
    val name: String,
    val emoji: String,
    val description: String = "",
    val membersCount: Int = 0,
    val onlineCount: Int = 0,
    val isJoined: Boolean = false,
    val isPrivate: Boolean = false,
    /** URL обложки. */
    val coverImageUrl: String? = null,
    /** id пользователя-модератора сообщества. */
    val moderatorId: Int = 0,
)
