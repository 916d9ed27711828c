package com.renvotro.radio.feature.games.krokodil

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ScreenHeader

@Composable
fun KrokodilScreen(nav: NavController) {
    val context = LocalContext.current
    // Loaded once and kept across recompositions.
    val words = remember { KrokodilWordBank.load(context) }
    var game by remember { mutableStateOf<KrokodilGame?>(null) }
    // One of setup, board, turn or result; any other value shows only the header.
    var phase by remember { mutableStateOf("setup") }
    var draw by remember { mutableStateOf<KrokodilDraw?>(null) }
    var boardTick by remember { mutableIntStateOf(0) }

    // Disabled during setup, so system back leaves the screen as usual. Back from a turn returns
    // to the board without applying a result.
    BackHandler(enabled = phase != "setup") {
        // из хода (turn) — назад на доску, иначе — в настройку новой игры
        when (phase) {
            "turn" -> phase = "board"
            else -> { game = null; phase = "setup" }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Rt.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ScreenHeader("Крокодил", nav)
        when (phase) {
            "setup" -> KrokodilSetup(words) { g ->
                game = g; phase = "board"
            }
            "board" -> game?.let { g ->
                // перечитываем тик, чтобы доска обновилась после результата раунда
                boardTick.let { }
                KrokodilBoard(
                    game = g,
                    onStart = { d -> draw = d; phase = "turn" },
                    onQuit = { game = null; phase = "setup" }
                )
            }
            "turn" -> {
                val g = game
                val d = draw
                // If either is null this phase draws nothing but the header; back still leads to
                // the board.
                if (g != null && d != null) {
                    KrokodilTurn(g, d) { result, moverId ->
                        val finished = g.apply(result, moverId)
                        // apply changes the game in place, so the game state keeps the same
                        // reference and does not recompose the board by itself. Bumping this
                        // counter does.
                        boardTick++
                        if (finished) {
                            // Stats are recorded only when apply reports the game finished, and
                            // the turn is not advanced then.
                            KrokodilStats.record(context, g)
                            phase = "result"
                        } else {
                            g.advanceTurn()
                            phase = "board"
                        }
                    }
                }
            }
            "result" -> game?.let { g ->
                KrokodilResult(
                    game = g,
                    onAgain = { game = null; phase = "setup" },
                    onExit = { nav.popBackStack() }
                )
            }
        }
    }
}
