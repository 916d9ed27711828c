/*
 * Serializable payload with one string field, encoded by kotlinx.serialization as an object with a
 * "reward" property.
 */
package com.renvotro.radio.feature.gamification

import kotlinx.serialization.Serializable

@Serializable
data class RewardBody(
    val reward: String
)
