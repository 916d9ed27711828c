/*
 * Shows a one-to-one chat with the peer given by peerId. The screen gets a ChatViewModel built for
 * that peer, collects its state with lifecycle awareness, and renders either an error box with
 * retry or a scrolling list of message bubbles. Under the list sit a typing indicator and,
 * depending on canMessage, either a notice or an input row. Typed text is held locally and also
 * forwarded to the view model, while sending goes through vm.send, whose Boolean result decides
 * whether the field clears.
 */
package com.renvotro.radio.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.ScreenHeader

@Composable
fun ChatScreen(nav: NavController, peerId: Int) {
    // The factory hands peerId to the view model; viewModel returns the same instance across
    // recompositions for this store owner.
    val vm: ChatViewModel = viewModel(factory = ChatVMFactory(peerId))
    val s by vm.state.collectAsStateWithLifecycle()
    var input by remember { mutableStateOf("") }
    val list = rememberLazyListState()

    // Keyed on the message count, so the effect restarts only when the count changes: going from
    // 10 to 11 messages scrolls to index 10, but an in-place change of a message does not scroll.
    // The empty check avoids scrolling to index -1.
    LaunchedEffect(s.messages.size) {
        if (s.messages.isNotEmpty()) list.animateScrollToItem(s.messages.size - 1)
    }

    // imePadding lifts the whole column, so the input row stays above the on-screen keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        ScreenHeader("Чат", nav)
        val error = s.error
        // Both branches take weight(1f), so the header and the bottom bar keep their space either
        // way; retry reloads the history.
        if (error != null) ErrorBox(error, vm::loadHistory, Modifier.weight(1f)) else LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = list,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Keys by id keep each bubble's identity stable as messages arrive; ids must be unique
            // within the list, because LazyColumn rejects duplicate keys.
            items(s.messages, key = { it.id }) { m -> Bubble(m) }
        }
        if (s.typing) {
            Text(
                "печатает…",
                color = Rt.accentSoft,
                modifier = Modifier.padding(start = 16.dp, bottom = 4.dp)
            )
        }
        if (!s.canMessage) {
            Text(
                "Писать можно только при взаимной подписке",
                color = Rt.textSecondary,
                modifier = Modifier.fillMaxWidth().background(Rt.surface).padding(16.dp)
            )
        } else {
            Row(
                Modifier.fillMaxWidth().background(Rt.surface).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it; vm.onInputChange(it) },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Rt.textPrimary,
                        unfocusedTextColor = Rt.textPrimary,
                        focusedBorderColor = Rt.accent,
                        unfocusedBorderColor = Rt.border,
                        cursorColor = Rt.accent
                    )
                )
                // The field is cleared only once the text went out; the clear does not go through
                // onInputChange.
                IconButton(onClick = { if (vm.send(input)) input = "" }) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = Rt.accent)
                }
            }
        }
    }
}

@Composable
private fun Bubble(m: ChatMessage) {
    // Own messages sit at the end edge on the accent colour, and the peer's messages sit at the
    // start edge on the surface colour.
    val mine = m.isMine
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Width is capped at 280dp, so long text wraps instead of spanning the row.
        Box(
            Modifier
                .widthIn(max = 280.dp)
                .background(if (mine) Rt.accent else Rt.surface, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 9.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(m.text, color = Rt.textPrimary, fontWeight = FontWeight.Normal)
        }
    }
}
