/*
 * Renders the feed screen from the FeedViewModel state, choosing between a full-screen loading
 * box, a full-screen error box with retry, or a pull-to-refresh list of cards. The list asks the
 * view model for the next page as the last visible row nears the end, and it ends with a tail row
 * for "loading more" or "end of feed". FeedCard draws the author header, a body that depends on
 * the item type (via FeedBody), an optional image, and the like and comment counters.
 * Pull-to-refresh and error retry both go through vm.refresh, and a tap on the like row goes
 * through vm.toggleLike.
 */
package com.renvotro.radio.feature.feed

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.util.rtTimeAgo

@Composable
fun FeedScreen(nav: NavController, vm: FeedViewModel = viewModel()) {
    // The state is collected with lifecycle awareness, so the screen stops collecting while the
    // lifecycle is below STARTED. Each new state value recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Лента", color = Rt.textPrimary) },
                actions = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        // The back button sits in the actions slot, so it is drawn at the trailing
                        // end of the bar rather than as the navigation icon.
                        Icon(Icons.Default.ArrowBack, "Назад", tint = Rt.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Rt.background,
                    titleContentColor = Rt.textPrimary,
                ),
            )
        },
        containerColor = Rt.background,
    ) { padding ->
        val contentModifier = Modifier
            .fillMaxSize()
            .padding(padding)

        // Branch order matters here. The loading and error screens replace content only while the
        // list is empty. Once items exist, both cases fall through to the list, so content that is
        // already loaded stays on screen.
        when {
            state.loading && state.items.isEmpty() -> LoadingBox(contentModifier)
            // The `!!` below relies on this same condition having just checked that error is not
            // null.
            state.error != null && state.items.isEmpty() -> ErrorBox(
                state.error!!,
                onRetry = { vm.refresh() },
                modifier = contentModifier,
            )
            else -> {
                // The list state is remembered inside this branch only. If the screen drops back
                // to the loading or error branch with an empty list, the scroll position is lost.
                val listState = rememberLazyListState()

                // Подгружаем следующую страницу, когда пользователь
                // доскроллил до ~4 элемента от конца списка.
                val shouldLoadMore by remember {
                    // This is re-evaluated whenever the layout info or the state items change. For
                    // example, with 20 items and index 16 as the last visible row, 16 >= 16 is
                    // true. With 4 or fewer items, it is always true, because the right-hand side
                    // is zero or negative.
                    derivedStateOf {
                        val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        last >= state.items.size - 4
                    }
                }
                // This call runs during composition, on every recomposition of this branch while
                // the flag is true. Repeated calls therefore reach vm.load, and the view model
                // decides what each one does.
                if (shouldLoadMore) vm.load(reset = false)

                // The pull indicator follows state.refreshing, which is a separate flag from
                // loading and loadingMore.
                PullToRefreshBox(
                    isRefreshing = state.refreshing,
                    onRefresh = { vm.refresh() },
                    modifier = contentModifier,
                ) {
                    // The list is wrapped by PullToRefreshBox, so a pull at the top of the list
                    // starts the refresh gesture.
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Each item is keyed by its id, so rows keep their identity when pages are
                        // appended or likes change. LazyColumn requires keys to be unique, so a
                        // duplicate id in the list throws.
                        items(state.items, key = { it.id }) { item ->
                            FeedCard(item, onLike = { vm.toggleLike(item) })
                        }
                        // Хвост: «грузим ещё» или «всё».
                        item {
                            // loadingMore takes precedence over hasMore. When neither applies, the
                            // tail item is still present but draws nothing.
                            if (state.loadingMore) {
                                Text(
                                    "Загрузка…",
                                    color = Rt.textSecondary,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp),
                                )
                            } else if (!state.hasMore) {
                                Text(
                                    "Это всё за сегодня",
                                    color = Rt.textSecondary,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FeedCard(item: FeedItem, onLike: () -> Unit) {
    // The card is a rounded surface column holding the header, body, optional image and action
    // row, spaced 8dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Rt.surface)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Шапка: автор + время
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The avatar is cropped into a 36dp circle. The card background shows behind it while
            // the image loads or if it fails.
            AsyncImage(
                model = item.author.avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Rt.card),
                contentScale = ContentScale.Crop,
            )
            Column {
                Text(item.author.name, color = Rt.textPrimary, fontWeight = FontWeight.Bold)
                // The secondary line shows createdAt formatted by rtTimeAgo, in the small label
                // style.
                Text(rtTimeAgo(item.createdAt), color = Rt.textSecondary, style = MaterialTheme.typography.labelSmall)
            }
        }

        // Тело карточки зависит от типа
        FeedBody(item)

        // The image appears only when imageUrl is not null, whatever the item type.
        item.content.imageUrl?.let { img ->
            AsyncImage(
                model = img,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Rt.card),
                contentScale = ContentScale.Crop,
            )
        }

        // Действия: лайк + коммент
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // Only the heart and its count form the click target. The lambda captures the item
            // from this composition, so toggleLike receives that snapshot.
            Row(
                modifier = Modifier.clickable(onClick = { onLike() }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The liked state switches both the icon (filled or outlined heart) and its tint.
                Icon(
                    if (item.isLiked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "Лайк",
                    modifier = Modifier.size(18.dp),
                    tint = if (item.isLiked) Rt.accent else Rt.textSecondary,
                )
                // The leading space separates the count from the icon.
                Text(" ${item.likesCount}", color = Rt.textSecondary)
            }
            // The comment counter has no click handler and only displays the count.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.ChatBubbleOutline,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Rt.textSecondary,
                )
                Text(" ${item.commentsCount}", color = Rt.textSecondary)
            }
        }
    }
}

@Composable
private fun FeedBody(item: FeedItem) {
    val c = item.content
    // Each type renders only its own content fields. Null fields are skipped, so a card can end up
    // with an empty body.
    when (item.type) {
        FeedItemType.COMMUNITY_POST -> {
            // The community name is shown as a small accent label above the post text.
            c.communityName?.let {
                Text(it, color = Rt.accentSoft, style = MaterialTheme.typography.labelSmall)
            }
            c.text?.let { Text(it, color = Rt.textPrimary) }
        }
        FeedItemType.EVENT -> {
            // The event title is bold, and the venue follows below it in secondary color.
            c.eventTitle?.let { Text(it, color = Rt.textPrimary, fontWeight = FontWeight.Bold) }
            c.venue?.let { Text(it, color = Rt.textSecondary) }
        }
        FeedItemType.GAME_INVITE -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.SportsEsports,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Rt.accentSoft,
                )
                // When gameName is null, the invite falls back to the generic "Игра" label.
                Text(
                    "${c.gameName ?: "Игра"} — присоединяйся!",
                    color = Rt.textPrimary,
                )
            }
        }
        // An ad shows its title and price. The price is a ready-made string that is displayed as
        // is.
        FeedItemType.AD -> {
            c.title?.let { Text(it, color = Rt.textPrimary, fontWeight = FontWeight.Bold) }
            c.price?.let { Text(it, color = Rt.accentSoft, fontWeight = FontWeight.Bold) }
        }
    }
}
