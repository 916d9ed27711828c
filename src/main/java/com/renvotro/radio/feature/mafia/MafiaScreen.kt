/*
 * Drives the Mafia feature. First it loads the room and the user's id, and a retry counter reruns
 * that load. Then it shows the table summary with a play button and a subscribe button. Pressing
 * play creates a MafiaWsManager, and its presence switches the screen to MafiaGame. MafiaGame
 * connects the manager while it is shown and renders its state flow. Every player action, vote and
 * chat message goes back out through that manager.
 */
package com.renvotro.radio.feature.mafia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import kotlinx.coroutines.launch

/**
 * Maps each phase to its header title; a phase missing from the map would render as "null".
 */
private val PHASES = mapOf(
    MafiaPhase.LOBBY to "Сбор игроков", MafiaPhase.ROLE_REVEAL to "Раздача ролей", MafiaPhase.NIGHT to "Ночь",
    MafiaPhase.DAY to "День", MafiaPhase.VOTING to "Голосование", MafiaPhase.RESULT to "Итог",
)

/** Mafia: the room, a subscription for game news, and the live game over the WebSocket. */
@Composable
fun MafiaScreen(nav: NavController) {
    // The screen keeps its state in plain remembered values, with no view model: room and myId
    // come from the load, and error and attempt drive retries.
    var room by remember { mutableStateOf<MafiaRoomInfo?>(null) }
    var myId by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }
    // This is kept as a MutableState object, not delegated, so it can be handed to
    // subscribeToMafia, which can flip it.
    val subscribed = remember { mutableStateOf(false) }
    // Stays null until the player presses play; its non-null value selects the game branch.
    var manager by remember { mutableStateOf<MafiaWsManager?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on attempt, so each retry reruns the load. The room and the user are fetched in
    // sequence, and the first failure goes to error.
    LaunchedEffect(attempt) {
        // If fetchRoom succeeds but fetchMe fails, room stays set while the error is shown.
        runCatching { room = fetchRoom(); myId = fetchMe().id.toString() }.onFailure { error = it.rtMessage() }
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        ScreenHeader("Мафия", nav)
        // Local copies let the when branches smart-cast the delegated state values.
        val r = room
        val m = manager
        when {
            // Retry clears the error and bumps attempt, which relaunches the load above.
            error != null -> ErrorBox(error!!, { error = null; attempt++ })
            // The spinner stays until both the room and the user id are known.
            r == null || myId == null -> LoadingBox()
            m == null -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Стол «${r.roomId}»: ${r.playerCount}/${r.capacity} игроков, старт от ${r.minPlayers}", color = Rt.textPrimary)
                // myId is non-null here, because the loading branch above catches null first.
                RtPrimaryButton("Играть", { manager = MafiaWsManager(r.roomId, myId!!) }, Modifier.fillMaxWidth())
                // Once subscribed, the button shows a confirmation and is disabled.
                RtOutlineButton(if (subscribed.value) "Вы подписаны на игры" else "Сообщать о новых играх", {
                    scope.launch { subscribeToMafia(subscribed) }
                }, Modifier.fillMaxWidth(), enabled = !subscribed.value)
            }
            else -> MafiaGame(m)
        }
    }
}

@Composable
private fun MafiaGame(manager: MafiaWsManager) {
    // Keyed on manager, so connect runs once per manager. The returned MafiaWsDisposable is
    // disposed when the manager changes or the game leaves composition.
    DisposableEffect(manager) {
        manager.connect()
        MafiaWsDisposable(manager)
    }
    // Each new game state from the socket recomposes the screen.
    val game by manager.state.collectAsStateWithLifecycle()
    var text by remember { mutableStateOf("") }
    // Read on each recomposition that a new state brings.
    val me = manager.me
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Text("${PHASES[game.phase]} · раунд ${game.round}", color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        manager.myRole?.let { Text("Ваша роль: ${it.title}", color = Rt.accentSoft) }
        game.winner?.let { Text(if (it == MafiaWinner.MAFIA) "Победила мафия" else "Победили мирные жители", color = Rt.accentSoft, fontSize = 20.sp) }
        // Only a living player can act, and only during night, day or voting.
        val canAct = me?.isAlive == true && (game.phase == MafiaPhase.NIGHT || game.phase == MafiaPhase.DAY || game.phase == MafiaPhase.VOTING)
        if (canAct) {
            // At night the hint is the role's action title, or empty when the role is unknown; in
            // the day phases it is the vote hint.
            Text(if (game.phase == MafiaPhase.NIGHT) manager.myRole?.actionTitle.orEmpty() else "Голосуйте против игрока", color = Rt.textSecondary)
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(game.players, key = { it.id }) { p ->
                val votes = game.votes.count { it.targetId == p.id }
                Text(
                    p.name + (if (!p.isAlive) " — выбыл" else "") + (if (votes > 0) " · голосов: $votes" else "") + (p.role?.let { " · ${it.title}" } ?: ""),
                    color = if (p.isAlive) Rt.textPrimary else Rt.textSecondary,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Rt.surface)
                        .clickable(enabled = canAct && p.isAlive && p.id != manager.myId) {
                            // A night tap sends a role action; a tap in the day or voting phase
                            // sends a vote.
                            if (game.phase == MafiaPhase.NIGHT) manager.sendAction(p.id) else manager.sendVote(p.id)
                        }.padding(12.dp),
                )
            }
            // Chat messages follow the players in the same scrolling list.
            items(game.chatMessages, key = { it.id }) { c -> Text("${c.playerName}: ${c.text}", color = Rt.textSecondary) }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text("Сообщение") })
            // The input is cleared right after the send call.
            RtOutlineButton("Отпр.", { manager.sendChat(text); text = "" })
        }
    }
}
