/*
 * Immutable communities screen state; mine is recomputed from all on every read.
 */
package com.renvotro.radio.feature.communities

data class CommunitiesUiState(
    val all: List<Community> = emptyList(),
    val search: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
) {
    val mine get() = all.filter { it.isJoined }
}
