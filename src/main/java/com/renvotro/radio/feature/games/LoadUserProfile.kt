package com.renvotro.radio.feature.games

import com.renvotro.radio.feature.profile.UserProfile
import com.renvotro.radio.feature.profile.profileService

/**
 * Internal to the module, for the games hub; any failure from the profile call propagates to the caller.
 */
internal suspend fun loadUserProfile(): UserProfile =
    profileService.me()
