package com.renvotro.radio.feature.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.ApiError
import com.renvotro.radio.core.network.Net
import com.renvotro.radio.core.network.WebSocketClient
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Chat state + WebSocket lifecycle.
 *
 * Loads recent history over HTTP, then opens the chat socket for [peerId]:
 *  - incoming `message` frames → appended to the list
 *  - `typing` frames → drive [ChatUiState.typing]
 * and sends `message` / `typing` frames when the user types.
 */
class ChatViewModel(private val peerId: Int) : ViewModel() {

    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state

    private var socket: WebSocketClient? = null
    private var typingClearJob: Job? = null
    private var lastTypingSent = 0L

    init {
        loadHistory()
    }

    /** Also the retry after a failed load. */
    fun loadHistory() {
        _state.value = _state.value.copy(error = null)
        viewModelScope.launch {
            apiCall { messagesService.history(peerId, null) }
                .onSuccess { page ->
                    // History arrives newest-first; chat UI is chronological.
                    val ordered = page.items.reversed()
                    _state.value = _state.value.copy(
                        messages = ordered,
                        canMessage = page.canMessage ?: true,
                    )
                    // The socket is opened only when messaging is allowed; a missing canMessage in
                    // the page counts as allowed.
                    if (_state.value.canMessage) connect()
                }
                .onFailure { err ->
                    // 403 on history: messaging with this peer is not allowed. Any other failure is
                    // shown, and the socket waits for a successful retry.
                    if (err is ApiError.Server && err.status == 403) {
                        _state.value = _state.value.copy(canMessage = false)
                    } else _state.value = _state.value.copy(error = err.rtMessage())
                }
        }
    }

    private fun connect() {
        val ws = WebSocketClient(chatSocketUrl(peerId))
        ws.onText = { handleFrame(it) }
        ws.connect()
        socket = ws
    }

    private fun handleFrame(raw: String) {
        // Frames that fail to decode are dropped without changing state.
        val frame = runCatching {
            Net.json.decodeFromString(WsChatIncoming.serializer(), raw)
        }.getOrNull() ?: return
        // A received message also clears the typing indicator, and unknown frame types are
        // ignored.
        when (frame.type) {
            "message" -> frame.message
                ?.takeIf { !it.isMine }
                ?.let { _state.value = _state.value.copy(messages = _state.value.messages + it, typing = false) }
            "typing" -> {
                if (frame.isTyping == true) showTyping()
                else _state.value = _state.value.copy(typing = false)
            }
        }
    }

    /** Show the indicator, auto-clearing after 4s without a fresh typing frame. */
    private fun showTyping() {
        _state.value = _state.value.copy(typing = true)
        // Cancelling the previous timer makes each typing frame restart the 4s window rather than
        // stack several clears.
        typingClearJob?.cancel()
        typingClearJob = viewModelScope.launch {
            delay(4_000)
            _state.value = _state.value.copy(typing = false)
        }
    }

    /** True when the text went out; false leaves it to the input. */
    fun send(text: String): Boolean {
        val content = text.trim()
        val ws = socket
        // Whitespace-only input is rejected after trimming, and nothing is sent while there is no
        // socket, that is while history loads or after it failed.
        if (content.isEmpty() || !_state.value.canMessage || ws == null) return false
        // Optimistic local echo; incoming frames marked isMine are skipped in
        // handleFrame so the message isn't added twice.
        val echo = ChatMessage(
            id = (System.currentTimeMillis() % 1_000_000_000).toInt(),
            text = content,
            isMine = true,
        )
        _state.value = _state.value.copy(messages = _state.value.messages + echo)
        ws.send("""{"type":"message","text":"${content.jsonEscape()}"}""")
        return true
    }

    /** Called from the input as the user types — throttled to one frame per 2s. */
    fun onInputChange(text: String) {
        val now = System.currentTimeMillis()
        // lastTypingSent starts at 0, so the first non-empty input always sends; later ones need
        // more than 2000ms since the last frame. Empty input never sends.
        if (text.isNotEmpty() && now - lastTypingSent > 2_000) {
            lastTypingSent = now
            socket?.send("""{"type":"typing","is_typing":true}""")
        }
    }

    override fun onCleared() {
        socket?.close()
        super.onCleared()
    }

    /**
     * Backslashes must be replaced first, or the backslashes added for quotes would be doubled;
     * for example, a"b becomes a\"b, not a\\"b.
     */
    private fun String.jsonEscape(): String =
        replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
}
