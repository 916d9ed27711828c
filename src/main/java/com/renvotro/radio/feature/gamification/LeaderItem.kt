/*
 * Serializable leaderboard row; no field has a default, so decoding requires all three.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class LeaderItem(
    val userId: Int,
    val username: String,
    val count: Int,
)
