package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

/**
 * User item in a follow list.
 */
@Serializable
data class FollowUser(
    val id: Int,
    val name: String,
    val nickname: String = "",
    val avatarUrl: String? = null,
    val isFollowing: Boolean = false,
)
