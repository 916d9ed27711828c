/*
 * Lists the user's dialogs from MessagesViewModel, with avatar, name, last message, relative time
 * and an unread badge. A tap opens that peer's chat, and the bin asks the view model to delete the
 * dialog. The list pages itself: a trailing item asks for more while hasMore is set. Any return to
 * the screen reloads from the first page.
 */
package com.renvotro.radio.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.util.rtTimeAgo
import com.renvotro.radio.navigation.Routes

/** Dialogs list: last message, unread count; a tap opens the chat, the bin deletes the dialog. */
@Composable
fun MessagesScreen(nav: NavController, vm: MessagesViewModel = viewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    // Entering again, e.g. back from a chat, reloads the last messages and unread counts.
    OnReturn { vm.load(reset = true) }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("Сообщения", nav)
        when {
            // Unlike a paged append, loading shows a full-screen spinner even when dialogs are
            // already loaded.
            state.loading -> LoadingBox()
            // Retry reloads from the first page.
            state.error != null -> ErrorBox(state.error!!, { vm.load(reset = true) })
            state.dialogs.isEmpty() -> EmptyBox(text = "Диалогов пока нет")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Keyed by the peer's id, so each peer has one row whose state follows it across
                // reloads.
                items(state.dialogs, key = { it.peer.id }) { d ->
                    Row(
                        Modifier.fillMaxWidth().clickable { nav.navigate(Routes.chat(d.peer.id)) }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The circular card background shows while the avatar loads or when the
                        // URL is missing.
                        AsyncImage(d.peer.avatarUrl, null, contentScale = ContentScale.Crop,
                            modifier = Modifier.size(44.dp).clip(CircleShape).background(Rt.card))
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(d.peer.name, color = Rt.textPrimary, fontWeight = FontWeight.Bold)
                            // The last message is cut to one line.
                            Text(d.lastMessage, color = Rt.textSecondary, maxLines = 1, fontSize = 13.sp)
                            Text(rtTimeAgo(d.lastTime), color = Rt.textSecondary, fontSize = 11.sp)
                        }
                        // The badge appears only for a positive unread count.
                        if (d.unreadCount > 0) {
                            Text("${d.unreadCount}", color = Rt.textOnAccent, fontSize = 12.sp,
                                modifier = Modifier.clip(CircleShape).background(Rt.accent).padding(horizontal = 8.dp, vertical = 2.dp))
                        }
                        // Deletion is left entirely to the view model, and the list changes when
                        // its state does.
                        IconButton(onClick = { vm.delete(d) }) { Icon(Icons.Filled.Delete, "Удалить диалог", tint = Rt.textSecondary) }
                    }
                }
                // The trailing item composes only when scrolled into view. Keying on the list size
                // makes each newly arrived page allow one more load, and clearing hasMore stops
                // paging.
                item { if (state.hasMore) LaunchedEffect(state.dialogs.size) { vm.load(reset = false) } }
            }
        }
    }
}
