/*
 * Shows one community with a switch between its post feed and its chat, each backed by its own
 * view model created for communityId. The header title is fetched separately through
 * communitiesService.detail and starts as a placeholder. The posts part turns
 * CommunityFeedViewModel state into a paged list whose rows like, report or open comments. The
 * chat part lists CommunityChatViewModel messages and sends typed text. Returning to the screen
 * reloads the posts from the start.
 */
package com.renvotro.radio.feature.communities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.EmptyBox
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.OnReturn
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.ui.rtFieldColors
import com.renvotro.radio.core.util.rtTimeAgo
import com.renvotro.radio.navigation.Routes

/** A community's page: its posts (like, report, comments, new post) and its live chat. */
@Composable
fun CommunityScreen(nav: NavController, communityId: Int) {
    // The initializer runs only when no view model of this type exists for the current back-stack
    // entry, so communityId is fixed at creation and both models live as long as the entry, even
    // if the chat tab is never opened.
    val feed: CommunityFeedViewModel = viewModel { CommunityFeedViewModel(communityId) }
    val chat: CommunityChatViewModel = viewModel { CommunityChatViewModel(communityId) }
    // Plain remember: when the screen leaves composition, e.g. on opening comments, the choice is
    // lost and the posts tab shows again on return.
    var chatTab by remember { mutableStateOf(false) }
    // Restarts when communityId changes; only a success replaces the placeholder, so a failed
    // request leaves "Сообщество" in the header.
    val name by produceState("Сообщество", communityId) { apiCall { communitiesService.detail(communityId) }.onSuccess { value = it.name } }
    // Entering again, e.g. back from a new post, reloads the posts so that the new one shows.
    OnReturn { feed.load(reset = true) }

    // imePadding lifts the whole column, and with it the chat input row, above the on-screen
    // keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        ScreenHeader(name, nav)
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair is the chatTab value it selects and its label; the selected one gets the
            // accent fill.
            listOf(false to "Посты", true to "Чат").forEach { (isChat, title) ->
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (chatTab == isChat) Rt.accent else Rt.surface)
                        .clickable { chatTab = isChat }.padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) { Text(title, color = if (chatTab == isChat) Rt.textPrimary else Rt.textSecondary) }
            }
        }
        // Only the chosen part is composed, so the other part's list position is not kept across
        // switches.
        if (chatTab) CommunityChat(chat) else CommunityPosts(nav, communityId, feed)
    }
}

/**
 * Posts part: the new-post button always shows, then the first matching case among spinner, error
 * with retry, empty note and the list.
 */
@Composable
private fun CommunityPosts(nav: NavController, communityId: Int, vm: CommunityFeedViewModel) {
    val state by vm.state.collectAsStateWithLifecycle()
    // Opens the create-post route for this community; the new post appears after the OnReturn
    // reload when the user comes back.
    RtPrimaryButton("Новый пост", { nav.navigate(Routes.createPost(communityId)) }, Modifier.fillMaxWidth().padding(12.dp))
    when {
        state.loading -> LoadingBox()
        state.error != null -> ErrorBox(state.error!!, { vm.load(reset = true) })
        state.posts.isEmpty() -> EmptyBox(text = "Постов пока нет")
        else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keys are post ids, which must be unique across loaded pages.
            items(state.posts, key = { it.id }) { post ->
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rt.surface).padding(14.dp)) {
                    Text(post.author.name, color = Rt.textPrimary, fontWeight = FontWeight.Bold)
                    Text(rtTimeAgo(post.createdAt), color = Rt.textSecondary, fontSize = 11.sp)
                    Text(post.text, color = Rt.textPrimary, modifier = Modifier.padding(vertical = 6.dp))
                    // The picture is drawn only when the post has an image URL, full width, 180 dp
                    // high and cropped.
                    post.image?.let {
                        AsyncImage(it, null, contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(12.dp)).background(Rt.card))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The icon and the count redraw from state, so they change only once the
                        // view model publishes an updated post.
                        IconButton(onClick = { vm.toggleLike(post) }) {
                            Icon(if (post.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, "Лайк",
                                tint = if (post.isLiked) Rt.accent else Rt.textSecondary)
                        }
                        Text("${post.likesCount}", color = Rt.textSecondary)
                        IconButton(onClick = { nav.navigate(Routes.comments(post.id)) }) {
                            Icon(Icons.Outlined.ChatBubbleOutline, "Комментарии", tint = Rt.textSecondary)
                        }
                        Text("${post.commentsCount}", color = Rt.textSecondary)
                        IconButton(onClick = { vm.report(post) }) { Icon(Icons.Filled.Flag, "Пожаловаться", tint = Rt.textSecondary) }
                    }
                }
            }
            // The same paging trigger as in the ads list: while hasMore is true, composing this
            // last item with a new posts count asks once for the next page.
            item { if (state.hasMore) LaunchedEffect(state.posts.size) { vm.load(reset = false) } }
        }
    }
}

/**
 * Chat part: a message list filling the space above a fixed input row.
 */
@Composable
private fun CommunityChat(vm: CommunityChatViewModel) {
    val messages by vm.messages.collectAsStateWithLifecycle()
    // The draft lives only in this composition, so it is lost when switching to posts or leaving
    // the screen.
    var input by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(messages, key = { it.id }) { m ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each bubble spans the row width; own messages get the accent fill and a
                    // different name colour.
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(if (m.isMine) Rt.accent else Rt.surface).padding(10.dp)) {
                        Text(m.author.name, color = if (m.isMine) Rt.textOnAccent else Rt.accentSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // The text is rendered through vm.display rather than shown as received.
                        Text(vm.display(m.text), color = Rt.textPrimary)
                    }
                    // Only other people's messages get a report button, and it passes the message
                    // id.
                    if (!m.isMine) IconButton(onClick = { vm.report(m.id) }) { Icon(Icons.Filled.Flag, "Пожаловаться", tint = Rt.textSecondary) }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(Rt.surface).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input, onValueChange = { input = it }, modifier = Modifier.weight(1f),
                placeholder = { Text("Сообщение") },
                colors = rtFieldColors(),
            )
            // The field is cleared right after send is called, without waiting for its result; the
            // text is passed exactly as typed.
            IconButton(onClick = { vm.send(input); input = "" }) { Icon(Icons.AutoMirrored.Filled.Send, "Отправить", tint = Rt.accent) }
        }
    }
}
