/*
 * Suspends while delegating to profileService.me and returns its UserProfile unchanged.
 */
package com.renvotro.radio.feature.mafia

import com.renvotro.radio.feature.profile.UserProfile
import com.renvotro.radio.feature.profile.profileService

internal suspend fun fetchMe(): UserProfile = profileService.me()
