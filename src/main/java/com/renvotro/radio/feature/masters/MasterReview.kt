/*
 * Review record decoded from JSON; a missing text becomes empty and a missing createdAt becomes
 * null.
 */
package com.renvotro.radio.feature.masters

import com.renvotro.radio.feature.feed.FeedAuthor

import kotlinx.serialization.Serializable

@Serializable
data class MasterReview(
    val id: Int,
    val rating: Double,
    val text: String = "",
    val createdAt: String? = null,
    val author: FeedAuthor,
)
