/*
 * Serializable page of comments, where a missing nextCursor decodes as null and a missing hasMore
 * as false.
 */
package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

@Serializable data class CommentsPage(
    val items: List<CommunityComment>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
