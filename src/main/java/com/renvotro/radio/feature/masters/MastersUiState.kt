/*
 * Holds everything the masters screen shows: list, category, search, load flags, error and paging.
 */
package com.renvotro.radio.feature.masters

data class MastersUiState(
    val masters: List<Master> = emptyList(),
    val category: MasterCategory = MasterCategory.ALL,
    val search: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
