// Part of the server stand-in (see RadioServerStandIn): its WebSockets. Direct chat and community chat
// deliver real messages between connected users; MafiaTable is a plain stand-in of the mafia game server
// that fills the table with bots and walks the phases as the player acts.
package com.renvotro.radio.stub

import com.renvotro.radio.feature.communities.WsCommunityMessage
import com.renvotro.radio.feature.mafia.MafiaChatMessage
import com.renvotro.radio.feature.mafia.MafiaEnvelope
import com.renvotro.radio.feature.mafia.MafiaGameState
import com.renvotro.radio.feature.mafia.MafiaPhase
import com.renvotro.radio.feature.mafia.MafiaPlayer
import com.renvotro.radio.feature.mafia.MafiaRole
import com.renvotro.radio.feature.mafia.MafiaVote
import com.renvotro.radio.feature.mafia.MafiaWinner
import com.renvotro.radio.feature.messages.WsChatIncoming
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class Sockets(private val s: RadioServerStandIn) {
    /** (user, key, socket): key is the peer for direct chat, the community id for community chat. */
    private val direct = mutableListOf<Triple<Int, Int, WebSocket>>()
    private val community = mutableListOf<Triple<Int, Int, WebSocket>>()
    private val mafia = MafiaTable(s)
    /** Message ids reported in community chats. */
    val reports = mutableListOf<Int>()

    fun online(communityId: Int) = community.filter { it.second == communityId }.map { it.first }.distinct().size
    fun mafiaPlayers() = mafia.humans()

    fun upgrade(request: RecordedRequest, path: String): MockResponse {
        val user = s.userOf(request) ?: return s.status(401)
        val seg = path.trim('/').split('/')
        val listener = when (seg.getOrNull(1)) {
            "chat" -> channel(direct, user, seg[2].toInt(), ::onDirect)
            "communities" -> channel(community, user, seg[2].toInt(), ::onCommunity)
            "mafia" -> mafia.listener(user)
            else -> return s.status(404)
        }
        return MockResponse().withWebSocketUpgrade(listener)
    }

    private fun channel(list: MutableList<Triple<Int, Int, WebSocket>>, user: Int, key: Int, onFrame: (Int, Int, WebSocket, JsonObject) -> Unit) =
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(s) { list += Triple(user, key, webSocket); Unit }
            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(s) {
                runCatching { s.json.parseToJsonElement(text).jsonObject }.getOrNull()?.let { onFrame(user, key, webSocket, it) } ?: Unit
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
            private fun gone(webSocket: WebSocket) = synchronized(s) { list.removeAll { it.third == webSocket }; Unit }
        }

    private fun onDirect(user: Int, peer: Int, ws: WebSocket, frame: JsonObject) {
        val db = s.db
        val peerSockets = direct.filter { it.first == peer && it.second == user }.map { it.third }
        when (frame["type"]?.jsonPrimitive?.content) {
            "message" -> {
                if (!db.mutual(user, peer)) return
                val m = Msg(db.nextId(), user, peer, frame["text"]!!.jsonPrimitive.content, db.now(), read = peerSockets.isNotEmpty())
                db.messages += m
                ws.send(s.json.encodeToString(WsChatIncoming.serializer(), WsChatIncoming("message", chat(m, user))))
                peerSockets.forEach { it.send(s.json.encodeToString(WsChatIncoming.serializer(), WsChatIncoming("message", chat(m, peer)))) }
            }
            "typing" -> peerSockets.forEach {
                it.send(s.json.encodeToString(WsChatIncoming.serializer(), WsChatIncoming("typing", isTyping = frame["is_typing"]?.jsonPrimitive?.boolean)))
            }
        }
    }

    private fun onCommunity(user: Int, communityId: Int, ws: WebSocket, frame: JsonObject) {
        when (frame["type"]?.jsonPrimitive?.content) {
            "message" -> {
                val text = frame["text"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: return
                val id = s.db.nextId()
                community.filter { it.second == communityId }.forEach { (member, _, socket) ->
                    val m = WsCommunityMessage(id, s.db.author(user), text, s.db.now(), isMine = member == user)
                    socket.send(s.json.encodeToString(WsCommunityMessage.serializer(), m))
                }
            }
            "report" -> frame["message_id"]?.jsonPrimitive?.int?.let { reports += it }
        }
    }
}

/** Plain stand-in of the mafia game server: one table, bots to six players, phases advanced by the player's moves. */
internal class MafiaTable(private val s: RadioServerStandIn) {
    private val sockets = mutableListOf<Pair<String, WebSocket>>()
    private var state = MafiaGameState(roomId = "main")

    fun humans() = sockets.map { it.first }.distinct().size

    fun listener(user: Int) = object : WebSocketListener() {
        val me = "$user"
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(s) {
            sockets += me to webSocket
            if (state.phase == MafiaPhase.LOBBY || state.phase == MafiaPhase.RESULT || state.players.none { it.id == me }) deal(me, s.db.users[user]!!.name)
            Unit
        }
        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(s) {
            val o = runCatching { s.json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return@synchronized
            val target = o["targetId"]?.jsonPrimitive?.content
            when (o["event"]?.jsonPrimitive?.content) {
                "chat" -> {
                    val name = state.players.firstOrNull { it.id == me }?.name.orEmpty()
                    state = state.copy(chatMessages = state.chatMessages + MafiaChatMessage(s.db.nextId().toString(), me, name, o["text"]!!.jsonPrimitive.content, s.db.now()))
                    broadcast()
                }
                "action" -> if (state.phase == MafiaPhase.NIGHT && target != null) night(me, target)
                "vote" -> if ((state.phase == MafiaPhase.DAY || state.phase == MafiaPhase.VOTING) && target != null) vote(me, target)
            }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
        private fun gone(webSocket: WebSocket) = synchronized(s) { sockets.removeAll { it.second == webSocket }; Unit }
    }

    /** A new game: the player and five bots get shuffled roles; lobby, role reveal and night follow. */
    private fun deal(me: String, name: String) {
        val roles = listOf(MafiaRole.MAFIA, MafiaRole.DOCTOR, MafiaRole.DETECTIVE, MafiaRole.CIVILIAN, MafiaRole.CIVILIAN, MafiaRole.CIVILIAN).shuffled()
        val people = listOf(MafiaPlayer(me, name)) + (1..5).map { MafiaPlayer("bot$it", "Бот $it", isBot = true) }
        state = MafiaGameState(roomId = "main", players = people)
        broadcast()
        state = state.copy(phase = MafiaPhase.ROLE_REVEAL, players = people.mapIndexed { i, p -> p.copy(role = roles[i]) })
        broadcast()
        state = state.copy(phase = MafiaPhase.NIGHT, round = 1)
        broadcast()
    }

    /** The night ends on the player's action: mafia's kill (the player's target if they are mafia), unless the doctor saved it. */
    private fun night(me: String, target: String) {
        val actor = state.players.first { it.id == me }
        val victim = if (actor.role == MafiaRole.MAFIA) target
            else state.players.filter { it.isAlive && it.role != MafiaRole.MAFIA && it.id != me }.randomOrNull()?.id
        val saved = actor.role == MafiaRole.DOCTOR && target == victim
        state = state.copy(phase = MafiaPhase.DAY, players = state.players.map { if (it.id == victim && !saved) it.copy(isAlive = false) else it })
        settle()
    }

    /** Everyone alive votes with the player; the target leaves the game. */
    private fun vote(me: String, target: String) {
        val votes = state.players.filter { it.isAlive && it.id != target }.map { MafiaVote(it.id, target) }
        state = state.copy(phase = MafiaPhase.VOTING, votes = votes)
        broadcast()
        state = state.copy(players = state.players.map { if (it.id == target) it.copy(isAlive = false) else it }, votes = emptyList())
        // The next round begins only when the vote leaves no winner.
        if (winner() == null) state = state.copy(phase = MafiaPhase.NIGHT, round = state.round + 1)
        settle()
    }

    private fun winner(): MafiaWinner? {
        val alive = state.players.filter { it.isAlive }
        val mafia = alive.count { it.role == MafiaRole.MAFIA }
        return when {
            mafia == 0 -> MafiaWinner.CIVILIANS
            mafia >= alive.size - mafia -> MafiaWinner.MAFIA
            else -> null
        }
    }

    private fun settle() {
        winner()?.let { state = state.copy(phase = MafiaPhase.RESULT, winner = it) }
        broadcast()
    }

    /** Each player sees only their own role until the result. */
    private fun broadcast() = sockets.forEach { (id, ws) ->
        val view = state.copy(players = state.players.map { if (it.id == id || state.phase == MafiaPhase.RESULT) it else it.copy(role = null) })
        ws.send(s.json.encodeToString(MafiaEnvelope.serializer(), MafiaEnvelope("state", view)))
    }
}
