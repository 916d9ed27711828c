/*
 * Holds one serializable community comment with its author, text, creation time and optional
 * parent id.
 */
package com.renvotro.radio.feature.communities

import com.renvotro.radio.feature.feed.FeedAuthor
import kotlinx.serialization.Serializable

/**
 * Because createdAt and parentId have defaults, decoding accepts input that omits them.
 */
@Serializable
data class CommunityComment(
    val id: Int,
    val author: FeedAuthor,
    val text: String,
    val createdAt: String = "",
    val parentId: Int? = null,
)
