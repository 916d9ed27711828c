/*
 * Immutable follow-list state; defaults give an empty "followers" list still expecting more.
 */
package com.renvotro.radio.feature.profile

data class FollowersUiState(
    val users: List<FollowUser> = emptyList(),
    val tab: String = "followers",
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
