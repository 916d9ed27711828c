/*
 * Renders the ads tab from AdsViewModel's state: search text, selected category, loaded ads,
 * loading, error and hasMore. The search field and the chips only report changes through
 * onSearchChange and selectCategory, and the list shows whatever state.ads holds. Paging is driven
 * from the UI: a trailing list item asks load(false) for the next page, while load(true) starts
 * over on retry and on returning to the screen. A row opens the ad's detail route, and the
 * floating button opens the create-ad route.
 */
package com.renvotro.radio.feature.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.EmptyBox
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.OnReturn
import com.renvotro.radio.core.ui.rtChipColors
import com.renvotro.radio.core.ui.rtFieldColors
import com.renvotro.radio.navigation.Routes

/** Ads tab: search, category chips, the paged list and the way to a new ad. */
@Composable
fun AdsScreen(nav: NavController, vm: AdsViewModel = viewModel()) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, for example
    // in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Entering again, e.g. back from a new ad, reloads the list so that the new ad shows.
    OnReturn { vm.load(true) }
    Scaffold(
        containerColor = Rt.background,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { nav.navigate(Routes.CREATE_AD) },
                containerColor = Rt.accent,
                icon = { Icon(Icons.Filled.Add, null) },
                text = { Text("Подать объявление") },
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            OutlinedTextField(
                value = state.search,
                onValueChange = vm::onSearchChange,
                placeholder = { Text("Поиск объявлений") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                colors = rtFieldColors(),
            )
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // ALL is put first and is not part of selectable; the highlighted chip is the one
                // equal to state.category.
                items(listOf(AdCategory.ALL) + AdCategory.selectable) { cat ->
                    FilterChip(
                        selected = state.category == cat,
                        onClick = { vm.selectCategory(cat) },
                        label = { Text(cat.title) },
                        leadingIcon = { Icon(cat.icon, null, Modifier.size(16.dp)) },
                        colors = rtChipColors(),
                    )
                }
            }
            when {
                // The first matching case wins. A spinner or an error replaces the list only while
                // no ads are loaded; once some are, a later load or error keeps the list on
                // screen.
                state.loading && state.ads.isEmpty() -> LoadingBox()
                state.error != null && state.ads.isEmpty() -> ErrorBox(state.error!!, { vm.load(true) })
                // Reached when no ads are loaded and neither loading nor an error is pending, e.g.
                // a search with no matches.
                state.ads.isEmpty() -> EmptyBox(text = "Объявлений не найдено")
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keys are ad ids, so rows keep their state as pages append; LazyColumn needs
                    // them unique across all loaded pages.
                    items(state.ads, key = { it.id }) { ad -> AdRow(ad) { nav.navigate(Routes.adDetail(ad.id)) } }
                    // Asks for the next page once per loaded page while the server reports more.
                    item { if (state.hasMore) LaunchedEffect(state.ads.size) { vm.load(false) } }
                }
            }
        }
    }
}

/**
 * One ad card: the first photo or an empty card-coloured square, a bold title of at most two
 * lines, the price text and an optional district.
 */
@Composable
private fun AdRow(ad: Ad, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rt.surface).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no photos the model is null, so only the card-coloured background shows in the
        // square.
        AsyncImage(ad.photos.firstOrNull(), null, contentScale = ContentScale.Crop,
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).background(Rt.card))
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(ad.title, color = Rt.textPrimary, fontWeight = FontWeight.Bold, maxLines = 2)
            Text(ad.priceDisplay, color = Rt.accentSoft, fontWeight = FontWeight.Bold)
            // A null district leaves the line out entirely instead of showing it empty.
            ad.district?.let { Text(it, color = Rt.textSecondary, fontSize = 12.sp) }
        }
    }
}
