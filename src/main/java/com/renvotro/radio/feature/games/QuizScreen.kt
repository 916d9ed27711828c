/*
 * Runs a ten-question multiple-choice quiz drawn at random from a fixed question bank and posts
 * the final score to the games service. The current position, score, chosen option and finished
 * flag live in remembered Compose state. Tapping an option locks the question and colours the
 * answers. A button then either moves to the next question or sets the finished flag. That flag
 * switches the screen to the results view and triggers the score submission.
 */
package com.renvotro.radio.feature.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader

/**
 * Each entry holds the question text, its four options and the zero-based index of the correct
 * option. With 12 entries, the ten-question draw below never repeats a question within one round.
 */
private val BANK = listOf(
    QuizQ("В какой области Кыргызстана находится Кара-Балта?", listOf("Чуйская", "Ошская", "Нарынская", "Иссык-Кульская"), 0),
    QuizQ("Столица Кыргызстана?", listOf("Ош", "Бишкек", "Каракол", "Талас"), 1),
    QuizQ("Денежная единица Кыргызстана?", listOf("Тенге", "Сум", "Сом", "Рубль"), 2),
    QuizQ("Крупнейшее озеро Кыргызстана?", listOf("Сон-Куль", "Иссык-Куль", "Чатыр-Куль", "Мерцбахер"), 1),
    QuizQ("Кара-Балта стоит на реке…", listOf("Чуй", "Нарын", "Кара-Балта", "Талас"), 2),
    QuizQ("С какой страной граничит Чуйская область на севере?", listOf("Казахстан", "Узбекистан", "Таджикистан", "Китай"), 0),
    QuizQ("Сколько областей в Кыргызстане?", listOf("5", "7", "9", "12"), 1),
    QuizQ("Государственный язык Кыргызстана?", listOf("Казахский", "Кыргызский", "Узбекский", "Таджикский"), 1),
    QuizQ("Высочайший пик Кыргызстана?", listOf("Хан-Тенгри", "Пик Победы", "Пик Ленина", "Манас"), 1),
    QuizQ("Кара-Балта известна предприятием по переработке…", listOf("хлопка", "урана и руды", "нефти", "рыбы"), 1),
    QuizQ("Эпос — символ кыргызского народа?", listOf("Манас", "Алпамыс", "Кобланды", "Джангар"), 0),
    QuizQ("Расстояние от Кара-Балты до Бишкека?", listOf("~60 км", "~200 км", "~400 км", "~10 км"), 0),
)

@Composable
fun QuizScreen(nav: NavController) {
    // The ten distinct indices are picked once and remembered, so recomposition never reshuffles
    // them. Replaying resets only the counters, so the next round asks the same ten questions in
    // the same order.
    val order = remember { BANK.indices.shuffled().take(10) }
    var pos by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    // Null means the current question is still unanswered. Once it holds an option index, all
    // options are disabled and the correct answer is revealed.
    var picked by remember { mutableStateOf<Int?>(null) }
    var finished by remember { mutableStateOf(false) }

    // Submit the final score once the quiz is over
    LaunchedEffect(finished) {
        // The effect restarts whenever the flag changes, but only the switch to true sends a
        // result. Resetting for a new round sets it back to false and posts nothing.
        if (finished) apiCall { gamesService.submitResult(GameResultIn("quiz", score)) }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ScreenHeader("Викторина", nav)
        if (finished) {
            Text("$score/${order.size}", color = Rt.accentSoft, fontSize = 44.sp, fontWeight = FontWeight.Black)
            // Integer division truncates the percentage. For example, 7 of 10 gives 70 and shows
            // the middle message, while 8 of 10 gives 80 and shows the top one.
            val pct = score * 100 / order.size
            Text(
                if (pct >= 80) "Отличный знаток города!" else if (pct >= 50) "Неплохо!" else "Есть куда расти — сыграй ещё!",
                color = Rt.textSecondary,
            )
            RtPrimaryButton("Играть снова", onClick = {
                score = 0; pos = 0; picked = null; finished = false
            }, modifier = Modifier.fillMaxWidth())
        } else {
            val item = BANK[order[pos]]
            Text("Вопрос ${pos + 1} из ${order.size} · Очки: $score", color = Rt.textSecondary, fontSize = 13.sp)
            Text(item.question, color = Rt.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            item.options.forEachIndexed { i, opt ->
                val bg = when {
                    picked == null -> Rt.surface
                    i == item.correct -> Rt.accent.copy(alpha = 0.25f)
                    picked == i -> Color(0xFFCC3333).copy(alpha = 0.25f)
                    else -> Rt.surface
                }
                Text(
                    opt,
                    color = Rt.textPrimary,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(bg)
                        .clickable(enabled = picked == null) {
                            picked = i
                            // Because clicks are disabled once an option is picked, the score
                            // rises at most once per question.
                            if (i == item.correct) score++
                        }
                        .padding(15.dp),
                )
            }
            if (picked != null) {
                // The same button reads "Дальше" for questions 1 to 9 and "Результат" on the
                // tenth, where it ends the round instead of advancing.
                RtPrimaryButton(if (pos + 1 < order.size) "Дальше" else "Результат", onClick = {
                    if (pos + 1 < order.size) { pos++; picked = null } else finished = true
                }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
