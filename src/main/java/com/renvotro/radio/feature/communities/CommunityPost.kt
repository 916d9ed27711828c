package com.renvotro.radio.feature.communities

import com.renvotro.radio.feature.feed.FeedAuthor
import kotlinx.serialization.Serializable

/**
 * A post in a community feed; image is the URL of the attached picture, if any.
 */
@Serializable
data class CommunityPost(
    val id: Int,
    val author: FeedAuthor,
    val text: String = "",
    val image: String? = null,
    val createdAt: String = "",
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
    val commentsCount: Int = 0,
)
