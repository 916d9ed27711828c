/*
 * Screen state for the dialog list: items, loading flag, error text and paging flag.
 */
package com.renvotro.radio.feature.messages

data class MessagesUiState(
    val dialogs: List<Dialog> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true
)
