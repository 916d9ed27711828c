/*
 * Shows a user's followers or followed accounts as a paged list with two tabs. FollowersScreen
 * gets a FollowersViewModel built from userId and initialTab and collects its state. From that
 * state it picks a loading, error, empty or list view. Tab taps call selectTab, retry calls
 * load(reset = true), and reaching the list's end calls load(reset = false) while hasMore is true.
 * UserRow draws one account and passes row taps to navigation and button taps to toggleFollow.
 */
package com.renvotro.radio.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.renvotro.radio.navigation.Routes
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.EmptyBox
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.ScreenHeader

@Composable
fun FollowersScreen(nav: NavController, userId: Int, initialTab: String) {
    // viewModel() returns the existing instance for this owner if there is one, so the factory's
    // userId and initialTab only matter when the view model is first created.
    val vm: FollowersViewModel = viewModel(factory = FollowersVMFactory(userId, initialTab))
    // Collection pauses while the lifecycle is below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        ScreenHeader("Подписки", nav)
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The strings "followers" and "following" passed to selectTab must match the values
            // compared against state.tab, or neither tab shows as selected.
            Tab("Подписчики", state.tab == "followers", Modifier.weight(1f)) { vm.selectTab("followers") }
            Tab("Подписки", state.tab == "following", Modifier.weight(1f)) { vm.selectTab("following") }
        }

        when {
            // Branches are checked in order, so while loading is true the spinner replaces the
            // list even if users already holds items.
            state.loading -> LoadingBox()
            // The non-null assertion relies on the check in this same branch, and retry restarts
            // from the first page through reset = true.
            state.error != null -> ErrorBox(state.error!!, { vm.load(reset = true) })
            state.users.isEmpty() -> EmptyBox(text = "Пока никого нет")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // LazyColumn requires every key to be distinct, so two entries with the same id
                // would fail at runtime.
                items(state.users, key = { it.id }) { u ->
                    UserRow(u, onClick = { nav.navigate(Routes.profile(u.id)) }, onToggle = { vm.toggleFollow(u) })
                }
                // Trailing item: requests the next page once the end of the list is reached
                item {
                    if (state.hasMore) {
                        // The effect runs when the trailing item is composed and runs again only
                        // when the list size changes. For example, 20 users request once under key
                        // 20, and the next page starts under key 40. A page that adds no users
                        // leaves the key unchanged, so no new request fires.
                        LaunchedEffect(state.users.size) { vm.load(reset = false) }
                    }
                }
            }
        }
    }
}

@Composable
private fun Tab(title: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Clip comes before background, so the fill follows the rounded corners. Clickable comes
    // before padding, so the padded area also takes taps.
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Rt.accent else Rt.surface)
            .clickable { onClick() }
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) { Text(title, color = if (selected) Rt.textPrimary else Rt.textSecondary) }
}

@Composable
fun UserRow(user: FollowUser, onClick: () -> Unit, onToggle: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The card-colored circle shows wherever no image is drawn.
        AsyncImage(
            model = user.avatarUrl,
            contentDescription = null,
            modifier = Modifier.size(44.dp).clip(CircleShape).background(Rt.card),
            contentScale = ContentScale.Crop,
        )
        // The weight gives the name column all remaining width, which pushes the follow button to
        // the row's end.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(user.name, color = Rt.textPrimary, fontWeight = FontWeight.Bold)
            Text("@${user.nickname}", color = Rt.accentSoft, fontSize = 12.sp)
        }
        // The button's look and label depend only on isFollowing. A tap only calls onToggle, so
        // the button changes only when new state brings an updated user.
        val isFollowing = user.isFollowing
        val btnBg = if (isFollowing) Rt.surface else Rt.accent
        val btnText = if (isFollowing) Rt.textSecondary else Rt.textPrimary
        Text(
            if (isFollowing) "Вы подписаны" else "Подписаться",
            color = btnText,
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(btnBg)
                .border(1.dp, if (isFollowing) Rt.border else Rt.accent, RoundedCornerShape(14.dp))
                .clickable { onToggle() }
                .padding(horizontal = 14.dp, vertical = 7.dp),
        )
    }
}
