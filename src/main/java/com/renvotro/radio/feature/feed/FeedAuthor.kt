package com.renvotro.radio.feature.feed

import kotlinx.serialization.Serializable

/**
 * Встроенная форма автора.
 * avatarUrl/nickname имеют дефолты — десериализация не падает, если сервер
 * пришлёт усечённую форму.
 */
@Serializable
data class FeedAuthor(
    val id: Int,
    val name: String,
    val avatarUrl: String? = null,
    val nickname: String = "",
)
