package com.renvotro.radio.feature.messages

import com.renvotro.radio.feature.feed.FeedAuthor
import kotlinx.serialization.Serializable

/**
 * A conversation with a peer in the messages list.
 */
@Serializable
data class Dialog(
    val peer: FeedAuthor,
    val lastMessage: String = "",
    val lastTime: String = "",
    val unreadCount: Int = 0,
)
