/*
 * Mirrors one room's Mafia game over a WebSocket. Each incoming frame that decodes to an envelope
 * carrying a state replaces the whole state value, which me and myRole read from. Player actions,
 * votes and chat go out as small JSON event objects.
 */
package com.renvotro.radio.feature.mafia

import com.renvotro.radio.core.network.Net
import com.renvotro.radio.core.network.WebSocketClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class MafiaWsManager(
    private val roomId: String,
    val myId: String
) {
    private val socket = WebSocketClient("wss://radio.example/ws/mafia/$roomId/")

    /**
     * Holds only the room id until the first server state arrives.
     */
    private val _state = MutableStateFlow(MafiaGameState(roomId = roomId))
    val state: StateFlow<MafiaGameState> = _state

    init {
        // Messages that fail to parse or carry no state are ignored
        socket.onText = { text ->
            val env = runCatching {
                Net.json.decodeFromString(MafiaEnvelope.serializer(), text)
            }.getOrNull()
            env?.state?.let { _state.value = it }
        }
    }

    fun connect() { socket.connect() }
    fun disconnect() { socket.close() }

    /**
     * Finds this client's player by myId in the latest snapshot, so it is null until the server
     * lists that player.
     */
    val me: MafiaPlayer? get() = _state.value.players.find { it.id == myId }
    val myRole: MafiaRole? get() = me?.role

    /**
     * Omits optional fields instead of sending nulls, so send("vote", "p2") gives
     * {"event":"vote","targetId":"p2"}.
     */
    private fun send(event: String, targetId: String? = null, text: String? = null) {
        val payload = buildJsonObject {
            put("event", JsonPrimitive(event))
            targetId?.let { put("targetId", JsonPrimitive(it)) }
            text?.let { put("text", JsonPrimitive(it)) }
        }
        socket.send(Net.json.encodeToString(JsonObject.serializer(), payload))
    }

    fun sendAction(targetId: String) = send("action", targetId)
    fun sendVote(targetId: String) = send("vote", targetId)
    fun sendChat(text: String) {
        // Drops blank or whitespace-only messages and sends the rest trimmed.
        if (text.trim().isNotEmpty()) send("chat", text = text.trim())
    }
}
