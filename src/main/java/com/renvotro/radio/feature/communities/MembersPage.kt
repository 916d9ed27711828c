package com.renvotro.radio.feature.communities

import com.renvotro.radio.feature.profile.FollowUser
import kotlinx.serialization.Serializable

/** One page of a community's members. */
@Serializable
data class MembersPage(
    val items: List<FollowUser>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
