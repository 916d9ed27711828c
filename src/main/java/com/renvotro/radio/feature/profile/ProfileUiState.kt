/*
 * Immutable profile-screen state; defaults mean nothing loaded, no error, ADS mode, and more ads
 * assumed available.
 */
package com.renvotro.radio.feature.profile

import com.renvotro.radio.feature.ads.Ad

data class ProfileUiState(
    val profile: UserProfile? = null,
    val ads: List<Ad> = emptyList(),
    val mode: ProfileMode = ProfileMode.ADS,
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
