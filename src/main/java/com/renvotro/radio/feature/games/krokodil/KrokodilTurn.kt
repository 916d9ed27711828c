/*
 * Shows one Krokodil turn as a Compose screen: a word card that stays hidden until the reveal, a
 * countdown that starts only then, and buttons that report the outcome through onDone as a result
 * plus an optional team id. All state is local remembered values. revealed controls both the timer
 * effect and what the card shows, and timeUp changes which buttons appear and what they report.
 * For ALL_PLAY cells a successful guess first opens a team picker, and onDone is called from that
 * dialog instead.
 */
package com.renvotro.radio.feature.games.krokodil

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import kotlinx.coroutines.delay

/**
 * One turn. The word stays hidden until "Показать слово" is tapped, so the phone can be
 * passed to the describer first. The timer starts at the reveal.
 */
@Composable
fun KrokodilTurn(
    game: KrokodilGame,
    draw: KrokodilDraw,
    onDone: (KrokodilTurnResult, Int?) -> Unit,
) {
    var revealed by remember { mutableStateOf(false) }
    // Starts from game.timerSeconds. Because remember has no key, a later change to
    // game.timerSeconds does not reset the count while this turn stays composed.
    var secondsLeft by remember { mutableIntStateOf(game.timerSeconds) }
    var timeUp by remember { mutableStateOf(false) }
    var showTeamPicker by remember { mutableStateOf(false) }
    // The current team is read once per composition. It is named in the ALL_PLAY hint and credited
    // by a normal success.
    val team = game.currentTeam

    // The effect is keyed on revealed, so it runs again when revealed becomes true and returns at
    // once while it is false. Each pass waits one second and then decrements. With timerSeconds 60
    // that is 60 passes before timeUp is set. With timerSeconds 0 or less the loop is skipped and
    // time is up right at the reveal. Compose cancels the effect if this composable leaves
    // composition.
    LaunchedEffect(revealed) {
        if (!revealed) return@LaunchedEffect
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft -= 1
        }
        timeUp = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Header: category title and hint.
        Text(
            draw.category.title, color = team.color, fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // On ALL_PLAY cells the hint line names the showing team instead of giving the category
        // hint.
        Text(
            if (draw.cellKind == KrokodilCellKind.ALL_PLAY) {
                "Все играют! Показывает команда «${team.name}», угадывают все."
            } else {
                draw.category.hint
            },
            color = Rt.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center,
        )

        // Timer.
        Text(
            if (timeUp) "Время вышло" else "$secondsLeft сек",
            color = Rt.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.Bold,
        )
        val danger = Color(0xFFE4572E)
        // coerceAtLeast(1) avoids dividing by zero when timerSeconds is 0, and coerceIn keeps the
        // bar fraction within 0..1. For example, 14 of 60 seconds gives about 0.233, which is
        // below 0.25, so the bar uses the danger colour.
        val progress = (secondsLeft.toFloat() / game.timerSeconds.coerceAtLeast(1)).coerceIn(0f, 1f)
        Box(
            Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(Rt.surface),
        ) {
            Box(
                Modifier
                    .fillMaxWidth(progress)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (progress < 0.25f) danger else Rt.accent),
            )
        }

        // The word card / pass screen.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 150.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Rt.card)
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Before the reveal only the pass instructions are drawn, so the word cannot be seen
            // while the phone is handed over.
            if (!revealed) {
                Text(
                    "Слово скрыто.\nПередайте телефон только описывающему и нажмите «Показать».",
                    color = Rt.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center,
                )
            } else {
                Text(
                    draw.word.text, color = Rt.textPrimary, fontSize = 30.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                // Forbidden words are listed only for the EXPLAIN category, and only when the list
                // is non-empty.
                if (draw.category == KrokodilWordCategory.EXPLAIN && draw.word.forbiddenWords.isNotEmpty()) {
                    Text(
                        "Нельзя говорить: " + draw.word.forbiddenWords.joinToString(", "),
                        color = danger, fontSize = 14.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                }
            }
        }

        // After the reveal, "Угадали" is disabled once time is up. On ALL_PLAY cells it opens the
        // team picker instead of reporting success for the current team.
        if (!revealed) {
            // Setting revealed both shows the word and restarts the LaunchedEffect, which starts
            // the countdown.
            RtPrimaryButton("Показать слово", { revealed = true }, Modifier.fillMaxWidth())
        } else {
            // Result actions. Guessing is disabled once time is up.
            RtPrimaryButton(
                "Угадали",
                onClick = {
                    if (draw.cellKind == KrokodilCellKind.ALL_PLAY) showTeamPicker = true
                    else onDone(KrokodilTurnResult.SUCCESS, team.id)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !timeUp,
            )
            // A foul can be reported only for EXPLAIN words and only while time remains. It
            // carries no team id.
            if (draw.category == KrokodilWordCategory.EXPLAIN && !timeUp) {
                RtOutlineButton(
                    "Фол — запрещённое слово",
                    { onDone(KrokodilTurnResult.FOUL, null) },
                    Modifier.fillMaxWidth(),
                )
            }
            // The same button reports FAIL before time runs out and TIMEOUT afterwards, so the
            // caller can tell an early stop from expiry.
            RtOutlineButton(
                if (timeUp) "Дальше" else "Не угадали / Стоп",
                onClick = {
                    onDone(if (timeUp) KrokodilTurnResult.TIMEOUT else KrokodilTurnResult.FAIL, null)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // Pick which team guessed the "all play" word.
    if (showTeamPicker) {
        // Dismissing the dialog only closes it and leaves the turn open, and the countdown keeps
        // running while the dialog is shown. "Никто не угадал" reports FAIL with no team.
        AlertDialog(
            onDismissRequest = { showTeamPicker = false },
            title = {},
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Any team can be credited for an ALL_PLAY word, not only the showing team.
                    // Each button closes the picker and reports SUCCESS with that team's id.
                    game.teams.forEach { t ->
                        TextButton(onClick = {
                            showTeamPicker = false
                            onDone(KrokodilTurnResult.SUCCESS, t.id)
                        }) { Text(t.name, color = t.color) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = {
                    showTeamPicker = false
                    onDone(KrokodilTurnResult.FAIL, null)
                }) { Text("Никто не угадал") }
            },
        )
    }
}
