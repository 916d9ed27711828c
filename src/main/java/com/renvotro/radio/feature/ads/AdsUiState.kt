/*
 * Immutable snapshot of the ads screen: loaded items, active filters, paging and error status.
 */
package com.renvotro.radio.feature.ads

data class AdsUiState(
    val ads: List<Ad> = emptyList(),
    val category: AdCategory = AdCategory.ALL,
    val search: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = true,
)
