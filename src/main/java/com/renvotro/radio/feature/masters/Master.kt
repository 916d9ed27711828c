/*
 * Holds one master's profile as a serializable record; only id and name must be present when
 * decoding.
 */
package com.renvotro.radio.feature.masters

import kotlinx.serialization.Serializable

/**
 * Every other property has a default, so a missing field falls back to it: a missing rating
 * becomes 0.0 and a missing district becomes null.
 */
@Serializable
data class Master(
    val id: Int,
    val name: String,
    val category: String = "other",
    val description: String = "",
    val phone: String = "",
    val avatarUrl: String? = null,
    val district: String? = null,
    val priceFrom: Int? = null,
    val rating: Double = 0.0,
    val reviewsCount: Int = 0,
    val createdAt: String? = null,
)
