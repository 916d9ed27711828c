package com.renvotro.radio.feature.feed

import kotlinx.serialization.Serializable

/** Одна запись ленты. */
@Serializable
data class FeedItem(
    val id: Int,
    val type: FeedItemType,
    val author: FeedAuthor,
    val createdAt: String,
    val content: FeedContent,
    val likesCount: Int,
    val isLiked: Boolean,
    val commentsCount: Int,
)
