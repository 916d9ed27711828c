package com.renvotro.radio.feature.games.krokodil

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private const val BASE_ROUNDS = 40

private fun readCount(count: MutableIntState): Int = count.intValue

private fun writeCount(count: MutableIntState, value: Int) {
    count.intValue = value
}

private fun readTimer(timer: MutableIntState): Int = timer.intValue

private fun writeTimer(timer: MutableIntState, value: Int) {
    timer.intValue = value
}

private fun readDiff(diff: MutableState<String>): String = diff.value

private fun writeDiff(diff: MutableState<String>, value: String) {
    diff.value = value
}

private fun readShowEmpty(showEmpty: MutableState<Boolean>): Boolean = showEmpty.value

private fun writeShowEmpty(showEmpty: MutableState<Boolean>, value: Boolean) {
    showEmpty.value = value
}

// Зачем: обработчики настроек — имя команды, сложность и таймер.
private fun onNameChanged(index: Int, names: SnapshotStateList<String>, it: String) {
    // An index past the list end is ignored rather than growing the list.
    if (index < names.size) {
        names[index] = it
    }
}

private fun onDiffChanged(value: String, diff: MutableState<String>) {
    diff.value = value
}

private fun onTimerChanged(value: Int, timer: MutableIntState) {
    timer.intValue = value
}

// Зачем: собрать команды из введённых имён (пустое имя — имя из палитры) и начать игру;
// при пустом запасе слов вместо старта показываем сообщение.
private fun startGame(
    bank: KrokodilWordBank,
    onStart: (KrokodilGame) -> Unit,
    showEmpty: MutableState<Boolean>,
    count: MutableIntState,
    names: SnapshotStateList<String>,
    timer: MutableIntState,
    diff: MutableState<String>,
) {
    // An empty bank only raises the message flag and returns, so onStart is never called and no
    // teams are built.
    if (bank.isEmpty) {
        showEmpty.value = true
        return
    }
    // Palette name and color are taken at index i, so the count must not exceed either palette
    // list.
    val teams = (0 until count.intValue).map { i ->
        val typed = names.getOrNull(i).orEmpty().trim()
        KrokodilTeam(
            index = i,
            name = typed.ifEmpty { KrokodilPalette.teamNames[i] },
            color = KrokodilPalette.teamColors[i],
        )
    }
    onStart(
        KrokodilGame(
            teams = teams,
            totalRounds = BASE_ROUNDS,
            timerSeconds = timer.intValue,
            difficulty = diff.value,
            bank = bank,
        ),
    )
}
