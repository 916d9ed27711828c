/*
 * Shows a searchable, category-filtered, paged list of masters, driven by one state object from
 * MastersViewModel. The screen only reads that state (search text, selected category, masters,
 * loading, error, hasMore) and sends user actions back: typing goes to onSearchChange, chips go to
 * selectCategory, the list footer calls load(false), and return or retry calls load(true). Row
 * taps open that master's route, and the floating button opens the become-a-master route.
 */
package com.renvotro.radio.feature.masters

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.renvotro.radio.navigation.Routes
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.EmptyBox
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.OnReturn

@Composable
fun MastersScreen(nav: NavController, vm: MastersViewModel = viewModel()) {
    // Each new state emission recomposes the screen, and collection pauses while the lifecycle is
    // below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    // Entering again, e.g. back from "become a master", reloads the list so that the new master shows.
    OnReturn { vm.load(true) }
    Scaffold(
        containerColor = Rt.background,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { nav.navigate(Routes.BECOME_MASTER) },
                containerColor = Rt.accent,
                icon = { Icon(Icons.Filled.Add, null) },
                text = { Text("Стать мастером") },
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The field is controlled: its text comes back from state.search, so what the user
            // types appears only once the view model writes it into state.
            OutlinedTextField(
                value = state.search,
                onValueChange = vm::onSearchChange,
                placeholder = { Text("Поиск мастера или услуги") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary,
                    cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border,
                ),
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Builds one chip per MasterCategory entry, in declaration order. A chip counts as
                // selected when it equals state.category, and its icon tint switches so it stays
                // readable on the accent fill.
                items(MasterCategory.entries.toList()) { cat ->
                    FilterChip(
                        selected = state.category == cat,
                        onClick = { vm.selectCategory(cat) },
                        label = { Text(cat.title) },
                        leadingIcon = {
                            Icon(cat.icon, null, modifier = Modifier.size(16.dp),
                                tint = if (state.category == cat) Rt.textOnAccent else Rt.accentSoft)
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Rt.accent,
                            selectedLabelColor = Rt.textOnAccent,
                            containerColor = Rt.card,
                            labelColor = Rt.textPrimary,
                        ),
                    )
                }
            }
            when {
                // Branch order matters. The loading and error views replace the list only while no
                // masters are held. Once rows exist, a later load or error keeps them on screen,
                // and progress shows in the footer button instead.
                state.loading && state.masters.isEmpty() -> LoadingBox()
                // The !! relies on the null check just before it in the same condition.
                state.error != null && state.masters.isEmpty() -> ErrorBox(state.error!!, onRetry = { vm.load(true) })
                // Reached only when the list is empty and neither loading nor error is set.
                state.masters.isEmpty() -> EmptyBox(text = "Мастеров не найдено")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps row identity across reloads and appended pages. Duplicate
                    // ids in state.masters would make LazyColumn throw.
                    items(state.masters, key = { it.id }) { m ->
                        MasterRow(m) { nav.navigate(Routes.master(m.id)) }
                    }
                    // The footer is always the last item. It is disabled when hasMore is false or
                    // a load is running, so repeated taps cannot start overlapping loads.
                    item { Button({ vm.load(false) }, enabled = state.hasMore && !state.loading,
                        modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        // While loading, a small spinner replaces the label. Otherwise the text
                        // depends on hasMore.
                        if (state.loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                        else Text(if (state.hasMore) "Показать ещё" else "Все показаны")
                    } }
                }
            }
        }
    }
}

/**
 * Draws one tappable master card: avatar, name, category, rating or a no-reviews note, and an
 * optional starting price. The category string is uppercased and matched to an enum entry by name.
 * A string with no matching entry makes valueOf throw, which runCatching turns into OTHER.
 */
@Composable
private fun MasterRow(m: Master, onClick: () -> Unit) {
    // Unknown category strings fall back to OTHER
    val cat = runCatching { MasterCategory.valueOf(m.category.uppercase()) }.getOrDefault(MasterCategory.OTHER)
    // Clip comes before background and clickable so the fill and the ripple both follow the
    // rounded corners. The padding comes last, so it stays inside the tappable area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Rt.surface).clickable { onClick() }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is cropped into a circle. Its card-coloured background shows while the image
        // loads or if the URL fails.
        AsyncImage(m.avatarUrl, null, contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(CircleShape).background(Rt.card))
        // weight(1f) gives the text column all the leftover width, which keeps the price pinned to
        // the end of the row.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(m.name, fontWeight = FontWeight.Bold, color = Rt.textPrimary)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(cat.icon, null, tint = Rt.accentSoft, modifier = Modifier.size(13.dp))
                Text(cat.title, color = Rt.accentSoft, fontSize = 12.sp)
            }
            // Rating is shown only when reviewsCount > 0. For example, rating 4.5 with 12 reviews
            // prints "4.5 · 12 отз.". Zero or negative counts fall through to the no-reviews text.
            if (m.reviewsCount > 0) Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                Icon(Icons.Filled.Star, null, tint = Rt.accentSoft, modifier = Modifier.size(13.dp))
                Text("${m.rating} · ${m.reviewsCount} отз.", color = Rt.textSecondary, fontSize = 12.sp)
            } else Text("Нет отзывов", color = Rt.textSecondary, fontSize = 12.sp)
        }
        // When priceFrom is null, nothing is drawn. Otherwise the value is printed between a fixed
        // prefix and a currency suffix.
        m.priceFrom?.let { p ->
            Text("от $p сом", color = Rt.textPrimary, fontWeight = FontWeight.Bold)
        }
    }
}
