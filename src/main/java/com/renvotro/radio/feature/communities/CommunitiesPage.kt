/*
 * A page of communities; an absent cursor or flag decodes as null or false.
 */
package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

@Serializable
data class CommunitiesPage(val items: List<Community>, val nextCursor: String? = null, val hasMore: Boolean = false)
