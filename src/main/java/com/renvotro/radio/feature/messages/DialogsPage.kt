/*
 * One page of dialogs, with the cursor and flag for fetching more.
 */
package com.renvotro.radio.feature.messages

import kotlinx.serialization.Serializable

@Serializable
internal data class DialogsPage(
    val items: List<Dialog>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
