/*
 * Serializable snapshot of a user's coins, level, streak and referral figures; every field has a
 * default, so absent keys still decode.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class GamificationState(
    val coins: Int = 0,
    val level: String = "newbie",
    val streakDays: Int = 0,
    val streakFreezeCount: Int = 0,
    val referralCode: String = "",
    val referralCount: Int = 0,
    val totalEarned: Int = 0,
)
