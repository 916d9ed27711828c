/*
 * Draws one lazy-grid item: a section title above a horizontal LazyRow of the communities in
 * state.value.mine, each rendered by communityItem, which receives the shared nav controller and
 * view model.
 */
package com.renvotro.radio.feature.communities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal class MyCommunitiesRow(
    private val state: State<CommunitiesUiState>,
    private val nav: NavController,
    private val vm: CommunitiesViewModel
) {

    @Composable
    operator fun LazyGridItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle("Мои сообщества")
            LazyRow(
                contentPadding = PaddingValues(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // An empty mine list still shows the title, just with an empty row.
                val mine = state.value.mine
                // Keying by id keeps each card's state tied to its community when the list
                // reorders; duplicate ids make LazyRow throw.
                items(items = mine, key = { it.id }) { c ->
                    communityItem(
                        community = c,
                        nav = nav,
                        vm = vm
                    )
                }
            }
        }
    }

}
