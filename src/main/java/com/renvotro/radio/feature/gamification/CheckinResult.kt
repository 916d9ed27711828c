/*
 * Serializable check-in reply; any field missing from the payload takes its default, such as level
 * "newbie".
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class CheckinResult(
    val awarded: Int = 0,
    val coins: Int = 0,
    val streakDays: Int = 0,
    val level: String = "newbie",
)
