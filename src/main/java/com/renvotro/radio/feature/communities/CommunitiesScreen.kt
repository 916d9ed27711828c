/*
 * Shows a searchable list of communities: a search field on top, then a loading box, an error box
 * with retry, or a two-column grid. All content comes from the view model's state flow, and user
 * actions such as typing, retrying, opening or joining a community go back to the view model or
 * the NavController. The grid shows, in order, an optional full-width row of the user's own
 * communities, a section title, one card per community, an optional load-more item and a
 * reset-search footer.
 */
package com.renvotro.radio.feature.communities

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox

/**
 * Communities screen: search field, the user's own communities and a grid of all communities.
 */
@Composable
fun CommunitiesScreen(nav: NavController, vm: CommunitiesViewModel = viewModel()) {
    // The State object itself is kept and handed to the row and load-more helpers, while the
    // delegated value below is read for this screen's own decisions.
    val stateHolder = vm.state.collectAsStateWithLifecycle()
    val state by stateHolder

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The field is controlled: each keystroke goes to vm.onSearchChange and the text shown is
        // whatever state.search holds afterwards.
        OutlinedTextField(
            value = state.search,
            onValueChange = vm::onSearchChange,
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            placeholder = { Text("Поиск сообществ") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary,
                cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border,
            ),
        )

        // Branch order matters: while loading is true, any stored error stays hidden, and the grid
        // appears only when neither loading nor an error is present.
        when {
            state.loading -> LoadingBox()
            // state is a delegated property, so Kotlin cannot smart-cast error after the null
            // check, hence the !!; retry calls vm.load(true).
            state.error != null -> ErrorBox(state.error!!, { vm.load(true) })
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The user's own communities span the full grid width, as one horizontal row.
                if (state.mine.isNotEmpty()) {
                    // with(...) { invoke() } runs the helper object's invoke with that object as
                    // receiver.
                    item(span = { GridItemSpan(maxLineSpan) }) { with(MyCommunitiesRow(stateHolder, nav, vm)) { invoke() } }
                }
                // The title is added even when state.all is empty.
                item(span = { GridItemSpan(maxLineSpan) }) { SectionTitle("Все сообщества") }
                // Keys must be unique within the grid, and a repeated id throws. The "mine" row above
                // is a list of its own, so a community in both lists does not clash.
                items(
                    state.all.size,
                    key = ItemKey({ it.id }, state.all),
                    span = ItemSpan({ _, _ -> GridItemSpan(1) }, state.all),
                    contentType = ItemContentType(NullContentType, state.all),
                ) { i -> communityItem(state.all[i], nav, vm) }
                // Composing this item asks for the next page while the server reports more.
                if (state.hasMore) item(span = { GridItemSpan(maxLineSpan) }) { with(LoadMoreCommunities(vm, stateHolder)) { invoke() } }
                // The footer slot is always added but stays blank unless a search is active and
                // returned nothing. For example, search "abc" with zero results shows the reset
                // text, and tapping it sends an empty query back to the view model.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    if (state.all.isEmpty() && state.search.isNotEmpty()) {
                        Text(
                            "Сбросить поиск",
                            modifier = Modifier.clickable { vm.onSearchChange("") }.padding(vertical = 12.dp),
                            color = Rt.textSecondary,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/** A community's card that opens its page and joins or leaves it. */
@Composable
internal fun communityItem(community: Community, nav: NavController, vm: CommunitiesViewModel) =
    CommunityCard(c = community, onOpen = NavigateToCommunity(nav, community), onJoin = ToggleJoinCommunity(vm, community))

/**
 * Bold 17sp heading with 6dp vertical padding, used as a full-width grid header.
 */
@Composable
internal fun SectionTitle(text: String) =
    Text(text, modifier = Modifier.padding(vertical = 6.dp), color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)

/**
 * The whole tile opens the community, while the pill at the bottom has its own click that joins or
 * leaves.
 */
@Composable
private fun CommunityCard(c: Community, onOpen: () -> Unit, onJoin: () -> Unit) {
    // Clip comes before background so the fill is rounded, and clickable comes before padding so
    // the padded area is tappable too.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rt.surface).clickable(onClick = onOpen).padding(12.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(Rt.card),
            contentAlignment = Alignment.Center) {
            // Shows the name's first character, uppercased. An empty name leaves the box blank.
            Text(c.name.take(1).uppercase(), color = Rt.accent,
                fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // Long names wrap to at most two centred lines.
        Text(c.name, modifier = Modifier.padding(top = 6.dp), color = Rt.textPrimary, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Text("${c.membersCount} · ${c.onlineCount} онлайн", modifier = Modifier.padding(vertical = 4.dp), color = Rt.textSecondary, fontSize = 11.sp)
        // One flag drives the pill's label, fill, border and text colour together.
        val joined = c.isJoined
        Text(
            if (joined) "Вы участник" else "Вступить",
            modifier = Modifier.clip(RoundedCornerShape(14.dp))
                .background(if (joined) Rt.surface else Rt.accent)
                .border(1.dp, if (joined) Rt.border else Rt.accent, RoundedCornerShape(14.dp))
                .clickable(onClick = onJoin)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (joined) Rt.accentSoft else Rt.textPrimary,
        )
    }
}
