/*
 * Serializable payload wrapping one referral code string, encoded by kotlinx.serialization as an
 * object with a "code" property.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class UseReferralBody(
    val code: String
)
