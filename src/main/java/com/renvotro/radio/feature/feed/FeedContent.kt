/*
 * Carries a feed item's optional display fields as one serializable value, with every field
 * nullable and defaulting to null.
 */
package com.renvotro.radio.feature.feed

import kotlinx.serialization.Serializable

/**
 * Because each property has a default, kotlinx.serialization treats it as optional, so a missing
 * key decodes to null rather than failing.
 */
@Serializable
data class FeedContent(
    val title: String? = null,
    val imageUrl: String? = null,
    val price: String? = null,
    val category: String? = null,
    val text: String? = null,
    val communityName: String? = null,
    val eventTitle: String? = null,
    val venue: String? = null,
    val startsAt: String? = null,
    val gameName: String? = null,
    val roomId: String? = null,
)
