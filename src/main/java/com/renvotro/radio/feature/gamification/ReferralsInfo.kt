/*
 * Serializable referral summary holding ReferralItem and LeaderItem lists; only code and link are
 * required when decoding.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class ReferralsInfo(
    val code: String,
    val link: String,
    val count: Int = 0,
    val totalEarned: Int = 0,
    val items: List<ReferralItem> = emptyList(),
    val leaderboard: List<LeaderItem> = emptyList()
)
