/*
 * Serializable record of one referred user; only userId and username are required when decoding.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class ReferralItem(
    val userId: Int,
    val username: String,
    val registeredAt: String? = null,
    val isActive: Boolean = false,
    val bonusEarned: Int = 0
)
