/*
 * Runs a timed word game: a random long word supplies the letters, and the player adds words built
 * from them within 90 seconds. wordFits checks letter counts, and the screen refuses duplicates
 * and the source word itself. The round counter keys the per-round state and the countdown effect,
 * so a replay picks a new word and restarts the timer. The timer effect submits the word count
 * when it reaches zero.
 */
package com.renvotro.radio.feature.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import kotlinx.coroutines.delay

/** Long words whose letters are given out. */
private val SOURCE_WORDS = listOf("ПРОГРАММИСТ", "КАРАБАЛТИНЕЦ", "ВОДОПРОВОДЧИК", "ПЕРЕКРЁСТОК", "ЛЕКАРСТВО", "СПРАВОЧНИК")

/** A word counts when it has 3+ letters, uses only [letters], each at most as often as there. */
internal fun wordFits(word: String, letters: String): Boolean {
    // Trimming and uppercasing make the check match the upper-case source words whatever the user
    // typed.
    val w = word.trim().uppercase()
    // Words shorter than three letters, or containing any non-letter such as a hyphen or digit,
    // are refused before counting.
    if (w.length < 3 || !w.all { it.isLetter() }) return false
    // pool maps each source letter to how many times it occurs.
    val pool = letters.uppercase().groupingBy { it }.eachCount()
    // Every letter of the word must occur no more often than in the pool. With ЛЕКАРСТВО, "ТЕСТ"
    // fails because it needs two Т and the pool has one.
    return w.groupingBy { it }.eachCount().all { (c, n) -> n <= (pool[c] ?: 0) }
}

/** Words: 90 seconds to make words from the letters of one long word; the result is sent at the end. */
@Composable
fun WordsScreen(nav: NavController) {
    // Incrementing round invalidates every remember(round) below, giving a new source word, an
    // empty found list and a reset timer. input and message are not keyed and survive a replay.
    var round by remember { mutableIntStateOf(0) }
    val source = remember(round) { SOURCE_WORDS.random() }
    val found = remember(round) { mutableStateListOf<String>() }
    var secondsLeft by remember(round) { mutableIntStateOf(90) }
    var input by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }

    // The effect restarts for each round. If the screen leaves composition first, the coroutine is
    // cancelled during delay and no result is sent.
    LaunchedEffect(round) {
        // The timer ticks once a second from 90 down to 0, and each tick recomposes the countdown
        // text.
        while (secondsLeft > 0) { delay(1_000); secondsLeft-- }
        // This runs only after the countdown reaches zero, and it sends the number of accepted
        // words.
        apiCall { gamesService.submitResult(GameResultIn("words", found.size)) }
    }

    Column(Modifier.fillMaxSize().imePadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ScreenHeader("Слова", nav)
        // The source letters are spaced out so they read as separate tiles.
        Text(source.toList().joinToString(" "), color = Rt.accentSoft, fontSize = 24.sp, fontWeight = FontWeight.Black)
        Text(if (secondsLeft > 0) "Осталось: $secondsLeft с · слов: ${found.size}" else "Время вышло! Слов: ${found.size}", color = Rt.textSecondary)
        if (secondsLeft > 0) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(input, { input = it }, Modifier.weight(1f), singleLine = true, placeholder = { Text("Слово") })
                RtPrimaryButton("Добавить", {
                    val w = input.trim().uppercase()
                    message = when {
                        // wordFits runs first, so a too-short or non-fitting word gets this
                        // message even if it is a duplicate.
                        !wordFits(w, source) -> "Из этих букв так не сложить (нужно от 3 букв)"
                        // The source word fits its own letters, so it is refused here by name,
                        // together with words already found.
                        w in found || w == source -> "Это слово уже есть"
                        else -> { found += w; input = ""; null }
                    }
                })
            }
        } else {
            // Bumping round starts a fresh game, and the timer effect relaunches with it.
            RtPrimaryButton("Играть снова", { round++; message = null }, Modifier.fillMaxWidth())
        }
        message?.let { Text(it, color = Rt.accentSoft) }
        // FlowRow wraps accepted words onto new lines as the list grows.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { found.forEach { Text(it, color = Rt.textPrimary) } }
    }
}
