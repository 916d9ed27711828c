/*
 * Renders a user's profile screen: the signed-in user's own profile when userId is null, otherwise
 * the profile of the user with that id. A ProfileViewModel made for that user supplies a single
 * state object. That state picks between a loading box, an error box and the content. The content
 * is a two-column lazy grid. A full-width header comes first, followed by either a full-width
 * game-stats block or the user's ads plus a footer, depending on the current mode. Taps in the
 * header either call back into the view model (follow toggling, mode switching) or navigate
 * through Routes to edit, chat and followers screens.
 */
package com.renvotro.radio.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.OnReturn
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.navigation.Routes

@Composable
fun ProfileScreen(nav: NavController, userId: Int?) {
    // The key gives each profile its own view model in the store, so "profile_me" and "profile_42"
    // never share state. Opening user 42 and then your own profile keeps two separate instances.
    // The factory passes the same userId on to the view model.
    val vm: ProfileViewModel = viewModel(key = "profile_${userId ?: "me"}", factory = ProfileVMFactory(userId))
    // Collection pauses while the lifecycle is below STARTED, so a screen in the back stack stops
    // consuming state updates until it is visible again.
    val st by vm.state.collectAsStateWithLifecycle()
    // Entering again, e.g. back from the edit screen or a followers list, reloads the profile and its counts.
    OnReturn { vm.load() }

    // The title is fixed for your own profile. For another user it shows their nickname once the
    // profile has loaded and falls back to the fixed title before that.
    Scaffold(
        containerColor = Rt.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (userId == null) "Профиль" else st.profile?.nickname ?: "Профиль",
                        color = Rt.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, "Назад", tint = Rt.textPrimary)
                    }
                },
                actions = {
                    if (userId == null) {
                        // The edit action appears only when userId is null, the same case that
                        // shows the fixed title.
                        IconButton(onClick = { nav.navigate(Routes.EDIT_PROFILE) }) {
                            Icon(Icons.Filled.Edit, "Редактировать", tint = Rt.textPrimary)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Rt.background,
                    titleContentColor = Rt.textPrimary,
                ),
            )
        },
    ) { pad ->
        when {
            // A spinner or error replaces the screen only while no profile exists yet. Once a
            // profile is loaded, later reloads or failures keep showing the old content. If
            // loading is false, error is null and profile is null, none of the branches match and
            // the body stays empty.
            st.loading && st.profile == null -> LoadingBox(Modifier.padding(pad))
            // The condition guarantees error is non-null here, which is what the !! relies on.
            st.error != null && st.profile == null ->
                ErrorBox(st.error!!, { vm.load() }, Modifier.padding(pad))
            st.profile != null -> ProfileContent(nav, vm, st, Modifier.padding(pad))
        }
    }
}

@Composable
private fun ProfileContent(nav: NavController, vm: ProfileViewModel, st: ProfileUiState, modifier: Modifier) {
    // ProfileScreen calls this only in its st.profile != null branch.
    val p = st.profile!!
    // The header and stats items span maxLineSpan, so each takes a whole row, while the ads fill
    // the two columns side by side.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) { ProfileHeader(nav, vm, p, st.mode) }
        if (st.mode == ProfileMode.STATS) {
            item(span = { GridItemSpan(maxLineSpan) }) { GameStatsBlock(p.gameStats) }
        } else {
            // Keying by ad id keeps item state and scroll position tied to the same ad across
            // reloads. Lazy layouts require these keys to be unique.
            items(st.ads, key = { it.id }) { ad -> ProfileAdItem(ad, nav)  }
            // The footer takes a single cell after the last ad. With 3 ads it sits beside the
            // third ad; with 4 ads it starts a new row in the left column.
            item { AdsFooter(st, vm) }
        }
    }
}

@Composable
private fun ProfileHeader(nav: NavController, vm: ProfileViewModel, p: UserProfile, mode: ProfileMode) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Modifier order matters here. The gradient ring is drawn on the full 84dp box, then the
        // 4dp padding insets the image, leaving a gap between ring and picture before the circular
        // clip. The card background shows while the image loads or if it fails.
        AsyncImage(
            model = p.avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .size(84.dp)
                .border(BorderStroke(3.dp, Brush.linearGradient(listOf(Rt.accent, Rt.accentSoft))), CircleShape)
                .padding(4.dp)
                .clip(CircleShape)
                .background(Rt.card),
            contentScale = ContentScale.Crop,
        )
        Text(p.name, color = Rt.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 8.dp))
        Text("@${p.nickname}", color = Rt.accentSoft)
        // A bio that is null, empty or only whitespace adds no line at all.
        p.bio?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = Rt.textSecondary, modifier = Modifier.padding(top = 4.dp))
        }

        Row(
            Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Exactly one branch runs. Your own profile gets an edit button, a followed user gets
            // unfollow and message buttons, and anyone else gets a follow button. Messaging is
            // therefore offered only to users you follow.
            when {
                p.isMe -> RtOutlineButton("Редактировать", { nav.navigate(Routes.EDIT_PROFILE) })
                p.isFollowing -> {
                    RtOutlineButton("Отписаться", { vm.toggleFollow() })
                    RtPrimaryButton("Написать", { nav.navigate(Routes.chat(p.id)) })
                }
                else -> RtPrimaryButton("Подписаться", { vm.toggleFollow() })
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Tapping the ads count stays on this screen and switches the grid to the ads list.
            // The other two counts open the followers screen, with "followers" or "following"
            // selecting which list it shows.
            StatColumn(p.adsCount, "Объявления") { vm.setMode(ProfileMode.ADS) }
            StatColumn(p.followersCount, "Подписчики") { nav.navigate(Routes.followers(p.id, "followers")) }
            StatColumn(p.followingCount, "Подписки") { nav.navigate(Routes.followers(p.id, "following")) }
        }

        // The badge row is left out entirely when there are no badges, rather than showing an
        // empty strip.
        if (p.badges.isNotEmpty()) {
            LazyRow(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                items(p.badges) { BadgeView(it) }
            }
        }

        // Switch between the ads list and the stats tab
        Row(
            Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both tabs get weight 1f, so each takes half the row width. They call the same
            // setMode as the ads counter above.
            SegmentTab("Объявления", mode == ProfileMode.ADS, Modifier.weight(1f)) { vm.setMode(ProfileMode.ADS) }
            SegmentTab("Статистика", mode == ProfileMode.STATS, Modifier.weight(1f)) { vm.setMode(ProfileMode.STATS) }
        }
    }
}

@Composable
private fun StatColumn(count: Int, title: String, onClick: () -> Unit) {
    // The whole column, number and label together, is the touch target.
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(count.toString(), color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(title, color = Rt.textSecondary, fontSize = 12.sp)
    }
}

@Composable
private fun SegmentTab(title: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Clipping first gives the fill rounded corners and keeps the click ripple inside them.
    // Padding comes last so it adds only inner vertical space.
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Rt.accent else Rt.surface)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(title, color = if (selected) Rt.textPrimary else Rt.textSecondary)
    }
}

@Composable
private fun BadgeView(b: Badge) {
    // The fixed 72 by 86dp size keeps every badge cell the same width in the row however long its
    // title is, with titles cut to two lines.
    Column(Modifier.size(width = 72.dp, height = 86.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Earned badges are highlighted with the accent border and icon tint
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(if (b.isEarned) Rt.surface else Rt.card)
                .border(BorderStroke(1.5.dp, if (b.isEarned) Rt.accent else Rt.border), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The badge title doubles as the icon's content description. Its tint follows the same
            // earned or not earned rule as the border.
            Icon(badgeIcon(b.id), b.title, Modifier.size(26.dp),
                tint = if (b.isEarned) Rt.accent else Rt.textSecondary)
        }
        Text(
            b.title,
            color = if (b.isEarned) Rt.textPrimary else Rt.textSecondary,
            fontSize = 11.sp,
            maxLines = 2,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

// Maps a badge id to its icon; unknown ids fall back to a generic one
private fun badgeIcon(id: String) = when (id) {
    "active"   -> Icons.Filled.Bolt
    "seller"   -> Icons.Filled.Sell
    "popular"  -> Icons.Filled.Star
    "pro"      -> Icons.Filled.Verified
    "local"    -> Icons.Filled.LocalFireDepartment
    "newcomer" -> Icons.Filled.Spa
    else       -> Icons.Filled.WorkspacePremium
}

@Composable
private fun GameStatsBlock(gs: GameStats) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // Wins and rating are shown as plain numbers. The city rank gets a "#" prefix, so a rank
        // of 3 shows as "#3".
        StatRow(Icons.Filled.EmojiEvents, "Победы в «Словах»", gs.wordsWins.toString())
        StatRow(Icons.Filled.Psychology, "Рейтинг в викторине", gs.quizRating.toString())
        StatRow(Icons.Filled.LocationCity, "Место в городе", "#${gs.cityRank}")
    }
}

@Composable
private fun StatRow(icon: ImageVector, title: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Rt.surface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon has no content description because the title text next to it carries the
        // meaning.
        Icon(icon, null, Modifier.size(22.dp), tint = Rt.accentSoft)
        // The two leading spaces in the title act as the gap after the icon. The weight pushes the
        // value text to the right end of the row.
        Text("  $title", color = Rt.textPrimary, modifier = Modifier.weight(1f))
        Text(value, color = Rt.accentSoft, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
