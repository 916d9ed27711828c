/*
 * Runs a cities game in which the player and a built-in bot take turns naming cities. Each name
 * must start with the last usable letter of the previous city and must not repeat. cityRefusal
 * applies the letter and repeat rules locally; only then does the server confirm that the city
 * exists. The bot answers with the first list city that passes the same rules. The game ends when
 * the bot has no answer or the player gives up, and either way the player's turn count is
 * submitted.
 */
package com.renvotro.radio.feature.games

import androidx.compose.foundation.background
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import kotlinx.coroutines.launch

/** The bot's cities. */
private val BOT_CITIES = listOf(
    "Астана", "Алматы", "Анкара", "Бишкек", "Баку", "Вена", "Варшава", "Гомель", "Душанбе", "Ереван", "Екатеринбург",
    "Жезказган", "Иркутск", "Кара-Балта", "Казань", "Каракол", "Лондон", "Москва", "Минск", "Нарын", "Новосибирск",
    "Ош", "Омск", "Пермь", "Рига", "Рим", "Самара", "Талас", "Ташкент", "Токмок", "Уфа", "Фрунзе", "Хабаровск",
    "Чолпон-Ата", "Шымкент", "Элиста", "Юрмала", "Ялта",
)

/** The letter the next city must begin with: the last one of [city], passing over ь, ъ, ы and й. */
internal fun nextLetter(city: String): Char? = city.lowercase().lastOrNull { it.isLetter() && it !in "ьъый" }

/** Why [name] can't be played after [turns], or null when it can. */
internal fun cityRefusal(name: String, turns: List<Turn>): String? {
    // need is null before the first turn, so the opening city may start with any letter.
    val need = turns.lastOrNull()?.let { nextLetter(it.city) }
    return when {
        name.isBlank() -> "Введите город"
        // first() cannot throw here because blank names were refused one branch earlier. After
        // "Казань" the need is 'н', since ь is passed over, so only a name starting with Н is
        // allowed.
        need != null && name.trim().lowercase().first() != need -> "Город должен начинаться на «${need.uppercaseChar()}»"
        // The repeat check covers both sides' turns and ignores case, so "москва" is refused after
        // "Москва".
        turns.any { it.city.equals(name.trim(), ignoreCase = true) } -> "Этот город уже был"
        else -> null
    }
}

/** Cities against the bot: the server checks that the player's city exists; the score is the player's turns. */
@Composable
fun CitiesScreen(nav: NavController) {
    // One list holds both sides' turns in order, and the me flag marks the player's. The list both
    // renders the log and feeds cityRefusal.
    val turns = remember { mutableStateListOf<Turn>() }
    var input by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var over by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // finish is the single end path for both a win and surrender. It flips over, which swaps the
    // input row for the replay button.
    fun finish(text: String) {
        over = true
        message = text
        // The score is only the player's turns. The submit call runs in the background, and its
        // result is not shown.
        scope.launch { apiCall { gamesService.submitResult(GameResultIn("cities", turns.count { it.me })) } }
    }

    Column(Modifier.fillMaxSize().imePadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ScreenHeader("Города", nav)
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(turns) { t ->
                Text(
                    (if (t.me) "Вы: " else "Бот: ") + t.city,
                    color = Rt.textPrimary,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(if (t.me) Rt.card else Rt.surface).padding(10.dp),
                )
            }
        }
        message?.let { Text(it, color = Rt.accentSoft) }
        if (over) {
            // A replay clears the turns and the message, so the next game opens with no letter
            // constraint.
            RtPrimaryButton("Играть снова", { turns.clear(); message = null; over = false }, Modifier.fillMaxWidth())
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(input, { input = it }, Modifier.weight(1f), singleLine = true, placeholder = { Text("Ваш город") })
                RtPrimaryButton("Ход", {
                    // The name is trimmed once here so that the local check and the server query
                    // see the same text.
                    val name = input.trim()
                    // Local rules run first, and the server is asked only when they raise no
                    // refusal.
                    message = cityRefusal(name, turns)
                    if (message == null) scope.launch {
                        apiCall { gamesService.cityExists(name) }
                            .onSuccess { found ->
                                if (!found.exists) { message = "Такого города нет"; return@onSuccess }
                                // The server's spelling is preferred when it is not blank, so
                                // later letter and repeat checks use the canonical name.
                                turns += Turn(true, found.name.ifBlank { name })
                                input = ""
                                // The bot scans BOT_CITIES in order against turns that already
                                // include the player's city. After "Москва" the need is 'а', so
                                // "Астана" is picked unless it was used.
                                val reply = BOT_CITIES.firstOrNull { cityRefusal(it, turns) == null }
                                // A null reply means no list city fits, and the player wins.
                                if (reply == null) finish("Бот сдался — вы победили!") else turns += Turn(false, reply)
                            }
                            .onFailure { message = "Не удалось проверить город" }
                    }
                })
            }
            // Giving up also submits the player's turn count through finish.
            RtOutlineButton("Сдаться", { finish("Бот победил") }, Modifier.fillMaxWidth())
        }
    }
}
