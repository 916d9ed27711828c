package com.renvotro.radio.feature.ads

import kotlinx.serialization.Serializable

/** One page of the ads feed; feed with [nextCursor] by passing it back to list(). */
@Serializable
data class AdsPage(
    val ads: List<Ad>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
