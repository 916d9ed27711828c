/*
 * Keeps one community's chat on a WebSocket that opens when the view model is built. Each incoming
 * frame is parsed and added to a StateFlow list. send and report write hand-built JSON frames to
 * the same socket, and onCleared closes it.
 */
package com.renvotro.radio.feature.communities

import androidx.lifecycle.ViewModel
import com.renvotro.radio.core.Constants
import com.renvotro.radio.core.network.Net
import com.renvotro.radio.core.network.WebSocketClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CommunityChatViewModel(private val communityId: Int) : ViewModel() {

    private val _messages = MutableStateFlow<List<WsCommunityMessage>>(emptyList())
    val messages: StateFlow<List<WsCommunityMessage>> = _messages

    private val socket = WebSocketClient(communityChatSocketUrl(communityId))

    init {
        // A frame that does not decode as a WsCommunityMessage is dropped. Good frames are
        // appended in arrival order, so the list only grows.
        socket.onText = { raw ->
            runCatching { Net.json.decodeFromString(WsCommunityMessage.serializer(), raw) }
                .getOrNull()?.let { _messages.value = _messages.value + it }
        }
        socket.connect()
    }

    fun send(text: String) {
        val clean = Constants.Moderation.sanitize(text.trim())
        // Text that is blank after trimming and sanitizing sends nothing.
        if (clean.isEmpty()) return
        // Экранируем текст для вставки в JSON-строку.
        val escaped = clean.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
        socket.send("""{"type":"message","text":"$escaped"}""")
    }

    /** Жалоба на сообщение. */
    fun report(messageId: Int) {
        // The id goes in as a bare JSON number, so no escaping is needed.
        socket.send("""{"type":"report","message_id":$messageId}""")
    }

    /** Текст сообщения с цензурой мата — для отображения в UI. */
    fun display(text: String): String = Constants.Moderation.sanitize(text)

    override fun onCleared() {
        socket.close()
        super.onCleared()
    }
}
