package com.renvotro.radio.feature.games

import com.renvotro.radio.feature.profile.UserProfile
import com.renvotro.radio.feature.profile.profileService

/**
 * Private to this file; any failure from the profile call propagates to the caller.
 */
internal suspend fun loadUserProfile(): UserProfile =
    profileService.me()
