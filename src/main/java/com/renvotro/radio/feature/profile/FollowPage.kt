/*
 * One serializable page of follow users; when omitted, the cursor defaults to null and hasMore to
 * false.
 */
package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

@Serializable
data class FollowPage(
    val items: List<FollowUser>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
