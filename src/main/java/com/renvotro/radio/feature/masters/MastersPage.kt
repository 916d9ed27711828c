/*
 * One page of masters; nextCursor and hasMore default to null and false when absent.
 */
package com.renvotro.radio.feature.masters

import kotlinx.serialization.Serializable

@Serializable
data class MastersPage(
    val items: List<Master>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
