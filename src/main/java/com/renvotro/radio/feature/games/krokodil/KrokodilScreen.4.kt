package com.renvotro.radio.feature.games.krokodil

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton

@Composable
private fun KrokodilBoard(
    game: KrokodilGame,
    onStart: (KrokodilDraw) -> Unit,
    onQuit: () -> Unit,
) {
    // Dialog flags; set from button callbacks and cleared when the dialog is dismissed.
    var chooseFree by remember { mutableStateOf(false) }
    var noWords by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val team = game.currentTeam
        Text(
            "Ход команды «${team.name}»",
            color = team.color, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )

        // Read once per composition and shared by the hint card and the start button's click
        // handler, so both act on the same cell kind.
        val kind = game.currentCell.kind
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Rt.surface)
                .padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(kind.title, color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            val hint = when (kind) {
                KrokodilCellKind.FREE_CHOICE -> "Команда сама выбирает: показать, объяснить или нарисовать"
                KrokodilCellKind.ALL_PLAY -> "Угадывают все команды одновременно — кто первый, тот и ходит"
                else -> kind.fixedCategory?.hint.orEmpty()
            }
            Text(
                hint, color = Rt.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp),
            )
        }

        Text("Прогресс команд", color = Rt.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        game.teams.forEach { t ->
            Column(
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(t.name, color = Rt.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    Text("${t.position}/${game.finishIndex}", color = Rt.textSecondary, fontSize = 12.sp)
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Rt.surface),
                ) {
                    // Fill fraction of the progress bar. The divisor is at least 1, so a zero
                    // finishIndex cannot divide by zero. The 0.02 floor keeps a sliver visible at
                    // position 0, and 1 caps teams past the finish. For example, position 5 of 20
                    // gives 0.25, and 0 of 20 gives 0.02.
                    val frac = (t.position.toFloat() / maxOf(game.finishIndex, 1)).coerceIn(0.02f, 1f)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(frac)
                            .height(10.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(t.color),
                    )
                }
            }
        }

        RtPrimaryButton(
            "Начать ход",
            onClick = {
                if (kind == KrokodilCellKind.FREE_CHOICE) {
                    chooseFree = true
                } else {
                    // Non-free cells pass no category; the draw is left to decide it from the
                    // cell.
                    launchDraw(game, onStart, { noWords = true }, null)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
        RtOutlineButton("Завершить партию", onClick = onQuit, modifier = Modifier.fillMaxWidth())
    }

    // This has no confirm button; picking a category or dismissing is the only way out.
    if (chooseFree) {
        AlertDialog(
            onDismissRequest = { chooseFree = false },
            confirmButton = {},
            title = { Text("Выберите действие") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One button per word category, in declaration order.
                    KrokodilWordCategory.entries.forEach { c ->
                        TextButton(onClick = {
                            chooseFree = false
                            launchDraw(game, onStart, { noWords = true }, c)
                        }) { Text(c.label) }
                    }
                }
            },
        )
    }
    if (noWords) {
        AlertDialog(
            onDismissRequest = { noWords = false },
            confirmButton = { TextButton(onClick = { noWords = false }) { Text("OK") } },
            title = { Text("Первый словарь исчерпан") },
            text = { Text("Обратитесь к администратору или дождитесь следующей версии приложения — новые слова подгрузятся автоматически.") },
        )
    }
}

/** Draws a word for the current turn; reports via [noWords] when none is left. */
private fun launchDraw(
    game: KrokodilGame,
    onStart: (KrokodilDraw) -> Unit,
    noWords: () -> Unit,
    chosen: KrokodilWordCategory?,
) {
    // A null result means no word is available; the turn is not started and the caller's noWords
    // callback fires instead.
    val d = game.draw(chosen)
    if (d == null) noWords() else onStart(d)
}
