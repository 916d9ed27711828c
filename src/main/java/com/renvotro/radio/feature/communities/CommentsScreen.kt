/*
 * Shows the comment thread for one community post, with a composer at the bottom. CommentsScreen
 * gets a view model built for the post and collects its comment list, loading flag and reply
 * target as lifecycle-aware state. It then shows a loading box, an empty message or the list in
 * the middle area. Tapping a row sets the view model's replyTo to that comment, and tapping the
 * reply indicator clears it. The send button passes the typed text to vm.send and then empties the
 * field.
 */
package com.renvotro.radio.feature.communities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.util.rtTimeAgo

@Composable
fun CommentsScreen(nav: NavController, postId: Int) {
    // The factory carries postId so the view model is built for this post.
    val vm: CommentsViewModel = viewModel(factory = CommentsVMFactory(postId))
    val items by vm.items.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val reply by vm.replyTo.collectAsStateWithLifecycle()
    // The draft text lives in local Compose state, not in the view model, and is reset after each
    // send.
    var input by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().imePadding()) {
        ScreenHeader("Комментарии", nav)
        // Loading is checked first, so an empty list during loading shows the spinner, not the
        // empty message. Each branch takes weight(1f), so the composer row stays at the bottom.
        if (loading) {
            LoadingBox(Modifier.weight(1f))
        } else if (items.isEmpty()) {
            EmptyBox(text = "Пока нет комментариев", modifier = Modifier.weight(1f))
        } else {
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // Rows are keyed by comment id, so row state follows its comment when the list
                // changes. LazyColumn requires these ids to be unique.
                items(items, key = { it.id }) { c ->
                    CommentRow(c = c, onReply = { vm.replyTo.value = c })
                }
            }
        }

        // Reply indicator
        reply?.let {
            // This line only appears while a reply target is set. A tap anywhere on it, not just
            // on the cancel word, sets replyTo back to null.
            Text(
                "Ответ для ${it.author.name} · отменить",
                color = Rt.accentSoft,
                modifier = Modifier
                    .clickable { vm.replyTo.value = null }
                    .padding(start = 16.dp, top = 4.dp)
            )
        }

        // imePadding on the parent column lifts this row above the on-screen keyboard.
        Row(
            Modifier.fillMaxWidth().background(Rt.surface).padding(8.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = input, onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Написать комментарий...") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Rt.textPrimary,
                    unfocusedTextColor = Rt.textPrimary,
                    cursorColor = Rt.accent,
                    focusedBorderColor = Rt.accent,
                    unfocusedBorderColor = Rt.border
                )
            )
            // Nothing here checks for blank text or passes replyTo. The field is cleared right
            // after the call, whatever send does.
            IconButton(onClick = { vm.send(input); input = "" }) {
                Icon(Icons.AutoMirrored.Filled.Send, null, tint = Rt.accent)
            }
        }
    }
}

@Composable
private fun CommentRow(c: CommunityComment, onReply: () -> Unit) {
    // The indent depends only on whether parentId is null. Top-level comments get 16dp and any
    // reply gets 40dp, so a reply to a reply is also drawn at 40dp. Tapping the row makes this
    // comment the reply target.
    Row(
        Modifier.fillMaxWidth().clickable { onReply() }
            .padding(start = if (c.parentId == null) 16.dp else 40.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = androidx.compose.ui.Alignment.Top
    ) {
        // The avatar is cropped to a 32dp circle, and the card colour behind it shows until an
        // image is drawn.
        AsyncImage(
            model = c.author.avatarUrl,
            contentDescription = null,
            modifier = Modifier.size(32.dp).clip(CircleShape).background(Rt.card),
            contentScale = ContentScale.Crop
        )
        Column(Modifier.padding(start = 10.dp)) {
            Text(c.author.name, color = Rt.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(c.text, color = Rt.textPrimary)
            // createdAt is shown as relative time through rtTimeAgo, in smaller secondary text.
            Text(rtTimeAgo(c.createdAt), color = Rt.textSecondary, fontSize = 10.sp)
        }
    }
}
