package com.renvotro.radio.feature.communities

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class LoadMoreCommunities(
    private val vm: CommunitiesViewModel,
    private val state: State<CommunitiesUiState>,
) {

    // Composing this trailing item requests the next page while more remain.
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // Runs during composition, so it repeats whenever this item recomposes while hasMore stays
        // true.
        if (state.value.hasMore) vm.load(false)
    }

}
