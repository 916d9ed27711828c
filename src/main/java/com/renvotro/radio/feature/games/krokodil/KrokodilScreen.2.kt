package com.renvotro.radio.feature.games.krokodil

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

@Composable
private fun KrokodilSetup(bank: KrokodilWordBank, onStart: (KrokodilGame) -> Unit) {
    // Defaults are 3 teams, 60-second turns and the "any" difficulty.
    val countState = remember { mutableIntStateOf(3) }
    // Names are seeded once from the palette. Lowering the count keeps the extra entries, so
    // raising it again brings back what was typed.
    val names = remember { mutableStateListOf<String>().apply { addAll(KrokodilPalette.teamNames) } }
    val timerState = remember { mutableIntStateOf(60) }
    val diffState = remember { mutableStateOf("any") }
    val showEmptyState = remember { mutableStateOf(false) }

    // The first value of each pair is the key passed to bank.poolFor, and the second is the label
    // shown.
    val diffs = listOf(
        "any" to "Любая", "easy" to "Лёгкие", "normal" to "Средние", "hard" to "Сложные",
    )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Команды по очереди показывают, объясняют и рисуют слова. Угадали — двигаете фишку. " +
                "Кто первым дойдёт до финиша — победил.",
            color = Rt.textSecondary, fontSize = 14.sp,
        )

        Text("Сколько команд?", color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The team count stays within 2..6, and these buttons do nothing past either bound.
            RtOutlineButton("–", onClick = { if (countState.intValue > 2) countState.intValue -= 1 })
            Text("${countState.intValue}", color = Rt.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            RtOutlineButton("+", onClick = { if (countState.intValue < 6) countState.intValue += 1 })
        }

        Text("Команды", color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        for (i in 0 until countState.intValue) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Index i reaches at most 5 because the count is capped at 6, so teamColors needs
                // at least six entries.
                Box(Modifier.size(18.dp).clip(RoundedCornerShape(9.dp)).background(colorFromHex(KrokodilPalette.teamColors[i])))
                OutlinedTextField(
                    value = names.getOrNull(i) ?: "",
                    onValueChange = { names[i] = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }
        }

        Text("Сложность слов", color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            for ((v, label) in diffs) {
                val sel = diffState.value == v
                Text(
                    label,
                    modifier = Modifier.weight(1f)
                        .clip(RoundedCornerShape(10.dp)).background(if (sel) Rt.accent else Rt.surface)
                        .clickable { diffState.value = v }.padding(vertical = 10.dp),
                    color = if (sel) Color.White else Rt.textSecondary, fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Text("Время на ход", color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only these three durations can be chosen, and the selected one is highlighted.
            for (v in listOf(45, 60, 90)) {
                val sel = timerState.intValue == v
                Text(
                    "$v сек",
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(if (sel) Rt.accent else Rt.surface)
                        .clickable { timerState.intValue = v }.padding(horizontal = 16.dp, vertical = 10.dp),
                    color = if (sel) Color.White else Rt.textSecondary, fontSize = 14.sp,
                )
            }
        }

        // Blank or whitespace-only names fall back to "Команда N" with a 1-based N, so the first
        // unnamed team becomes "Команда 1". Each team takes the palette color at its own index,
        // and the game begins at round 1 with the selected turn length. An empty pool still starts
        // the game but also raises the dialog below.
        RtPrimaryButton(
            text = "Начать игру",
            onClick = {
                val diff = diffState.value
                val pool = bank.poolFor(diff)
                val teamList = (0 until countState.intValue).map { i ->
                    KrokodilTeamState(
                        name = (names.getOrNull(i)?.trim()?.takeIf { it.isNotEmpty() }) ?: "Команда ${i + 1}",
                        colorHex = KrokodilPalette.teamColors[i],
                    )
                }
                val game = KrokodilGame(teams = teamList, words = pool, round = 1, secsPerTurn = timerState.intValue)
                if (pool.isEmpty()) showEmptyState.value = true
                onStart(game)
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
    }

    // Tapping outside or the confirm button both only clear the flag.
    if (showEmptyState.value) {
        AlertDialog(
            onDismissRequest = { showEmptyState.value = false },
            confirmButton = { TextButton(onClick = { showEmptyState.value = false }) { Text("Понятно") } },
            title = { Text("Слов не загружено") },
            text = {
                Text(
                    "Словарь сейчас пуст: файл krokodil-words.json не подключён или сервер недоступен. " +
                        "В приложении он грузится онлайн по ссылке https://words.example/krokodil-words.json.",
                )
            },
        )
    }
}
