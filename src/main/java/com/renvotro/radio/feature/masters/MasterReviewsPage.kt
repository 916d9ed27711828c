/*
 * One page of a master's reviews; a missing nextCursor or hasMore decodes as null and false.
 */
package com.renvotro.radio.feature.masters

import kotlinx.serialization.Serializable

@Serializable
data class MasterReviewsPage(
    val items: List<MasterReview>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
