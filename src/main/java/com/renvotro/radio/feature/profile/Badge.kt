/*
 * Serializable badge with an earned flag; the description defaults to null when it is absent.
 */
package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val id: String,
    val title: String,
    val emoji: String,
    val isEarned: Boolean,
    val description: String? = null
)
