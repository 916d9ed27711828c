/*
 * A serializable community message; createdAt and isMine may be missing when decoding, and then
 * default to an empty string and false.
 */
package com.renvotro.radio.feature.communities

@kotlinx.serialization.Serializable
data class WsCommunityMessage(
    val id: Int,
    val author: com.renvotro.radio.feature.feed.FeedAuthor,
    val text: String,
    val createdAt: String = "",
    val isMine: Boolean = false,
)
