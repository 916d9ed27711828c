/*
 * Holds one user's profile as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

/**
 * When decoding, properties with defaults may be missing from the input, while id, name and
 * nickname must be present.
 */
@Serializable
data class UserProfile(
    val id: Int,
    val name: String,
    val nickname: String,
    val avatarUrl: String? = null,
    val district: String? = null,
    val bio: String? = null,
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val adsCount: Int = 0,
    val badges: List<Badge> = emptyList(),
    val gameStats: GameStats = GameStats(),
    val isFollowing: Boolean = false,
    val isMe: Boolean = false
)
