/*
 * Runs a team word-guessing board game as one screen driven by a string phase. In setup, a
 * KrokodilGame is built from the team count, names, turn length and difficulty. The board phase
 * shows whose turn it is and each team's progress, then draws a word; the turn phase plays it; the
 * result phase ranks the teams. The game, the drawn word and the phase are remembered in
 * KrokodilScreen, and the child composables only report back through callbacks, so every phase
 * change is made there. After a turn, the result is applied first; an unfinished game then passes
 * to the next team, while a finished one is recorded and shown as the result.
 */
package com.renvotro.radio.feature.games.krokodil

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader

/**
 * Hosts the four phases "setup", "board", "turn" and "result" and owns all state shared between
 * them; any other phase string renders only the header.
 */
@Composable
fun KrokodilScreen(nav: NavController) {
    val context = LocalContext.current
    // Remembered, so the word bank is loaded once and shared by every game started from this
    // screen until it leaves composition.
    val words = remember { KrokodilWordBank.load(context) }
    // Stays null during setup and is set only when setup hands over a built game; quitting or
    // playing again clears it.
    var game by remember { mutableStateOf<KrokodilGame?>(null) }
    var phase by remember { mutableStateOf("setup") }
    // Holds the word drawn on the board and is read by the turn phase; it is not cleared
    // afterwards, because each new turn overwrites it before entering "turn".
    var draw by remember { mutableStateOf<KrokodilDraw?>(null) }
    // Bumped after every applied result so the board branch recomposes even though the game keeps
    // the same instance.
    var boardTick by remember { mutableIntStateOf(0) }

    // Disabled in setup so back leaves the screen there; from board or result it abandons the
    // current game instead of popping navigation.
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
                // Copied into locals so the null check smart-casts them; if either is null this
                // phase renders nothing.
                val g = game
                val d = draw
                if (g != null && d != null) {
                    // The callback receives the round result and the id of the team that moved; on
                    // an all-play cell that team can differ from the team whose turn it was.
                    KrokodilTurn(g, d) { result, moverId ->
                        val finished = g.apply(result, moverId)
                        boardTick++
                        if (finished) {
                            // Runs once per finished game, because the phase leaves "turn" on the
                            // same call and the callback cannot fire again for this game.
                            KrokodilStats.record(context, g)
                            phase = "result"
                        } else {
                            // Only an unfinished game passes the turn on, so the finished game
                            // keeps the team that ended it as its current team.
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

@Composable
private fun KrokodilSetup(bank: KrokodilWordBank, onStart: (KrokodilGame) -> Unit) {
    // Starts at 3 teams; the buttons below keep it between 2 and 6.
    val countState = remember { mutableIntStateOf(3) }
    // Pre-filled with the palette names, so every field begins with a usable default name that the
    // player can overwrite.
    val names = remember { mutableStateListOf<String>().apply { addAll(KrokodilPalette.teamNames) } }
    val timerState = remember { mutableIntStateOf(60) }
    val diffState = remember { mutableStateOf("any") }
    val showEmptyState = remember { mutableStateOf(false) }

    // The first value of each pair is the difficulty passed to the game, and the second is the
    // label shown.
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
            // Stops at 2, so a game always has at least two teams.
            RtOutlineButton("–", onClick = { if (countState.intValue > 2) countState.intValue -= 1 })
            Text("${countState.intValue}", color = Rt.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Stops at 6; every index below this count is looked up in the palette's names and
            // colors, so both need at least six entries.
            RtOutlineButton("+", onClick = { if (countState.intValue < 6) countState.intValue += 1 })
        }

        Text("Команды", color = Rt.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // Lowering the count hides the extra fields but keeps their text in names, so raising it
        // again restores what was typed.
        for (i in 0 until countState.intValue) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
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
            // Highlights the option whose value equals the stored difficulty; each option takes an
            // equal share of the row's width.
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
            // The three fixed turn lengths in seconds; 60 is preselected by the initial state.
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

        // Blank or whitespace-only names fall back to the palette name at the team's index. Each
        // team takes the palette color at its own index, and the game uses the selected turn
        // length and difficulty. An empty word bank raises the dialog below instead of starting.
        RtPrimaryButton(
            text = "Начать игру",
            onClick = {
                startGame(bank, onStart, showEmptyState, countState, names, timerState, diffState)
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
    }

    // Shown only after startGame finds the bank empty; dismissing it leaves the form and its
    // values unchanged.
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

/**
 * Passed to every game as its board size; the board and result views read progress through the
 * game's finishIndex, not this value.
 */
private const val BOARD_SIZE = 40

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

// Обработчики настроек — имя команды, сложность и таймер.
private fun onNameChanged(index: Int, names: SnapshotStateList<String>, value: String) {
    if (index < names.size) {
        names[index] = value
    }
}

private fun onDiffChanged(value: String, diff: MutableState<String>) {
    diff.value = value
}

private fun onTimerChanged(value: Int, timer: MutableIntState) {
    timer.intValue = value
}

// Собрать команды из введённых имён (пустое имя — имя из палитры) и начать игру;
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
    // Checked before any team is built, so an empty bank never produces a game and the screen
    // stays in setup.
    if (bank.isEmpty) {
        showEmpty.value = true
        return
    }
    // Builds one team for each index below the count, with the index as its id. For example, with
    // a count of 3 and typed names "", "  Лисы " and "Волки", team 0 gets palette name 0, team 1
    // gets "Лисы" after trimming, and team 2 keeps "Волки".
    val teams = (0 until count.intValue).map { i ->
        val typed = names.getOrNull(i).orEmpty().trim()
        KrokodilTeam(
            id = i,
            name = typed.ifEmpty { KrokodilPalette.teamNames[i] },
            colorHex = KrokodilPalette.teamColors[i],
        )
    }
    onStart(
        KrokodilGame(
            teams = teams,
            boardSize = BOARD_SIZE,
            timerSeconds = timer.intValue,
            difficulty = diff.value,
            bank = bank,
        ),
    )
}

@Composable
private fun KrokodilBoard(
    game: KrokodilGame,
    onStart: (KrokodilDraw) -> Unit,
    onQuit: () -> Unit,
) {
    // Opens the category picker; it is set only when the current cell is a free-choice cell.
    var chooseFree by remember { mutableStateOf(false) }
    // Set by launchDraw's callback when no word can be drawn, leaving the phase on the board.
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
            // Free-choice and all-play cells get fixed texts; any other kind shows its fixed
            // category's hint, or an empty line when it has none.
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
                    // maxOf guards against dividing by zero, and the lower bound keeps a sliver of
                    // colour at the start. For example, position 10 with finishIndex 40 fills 0.25
                    // of the bar, while position 0 fills 0.02 rather than nothing.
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
                    launchDraw(game, onStart, { noWords = true }, null)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
        RtOutlineButton("Завершить партию", onClick = onQuit, modifier = Modifier.fillMaxWidth())
    }

    if (chooseFree) {
        AlertDialog(
            onDismissRequest = { chooseFree = false },
            confirmButton = {},
            title = { Text("Выберите действие") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Offers every category; the dialog closes before drawing, so if no word is
                    // left only the no-words dialog remains.
                    KrokodilWordCategory.entries.forEach { c ->
                        TextButton(onClick = {
                            chooseFree = false
                            launchDraw(game, onStart, { noWords = true }, c)
                        }) { Text(c.title) }
                    }
                }
            },
        )
    }
    // Only tells the players that no word was drawn; the turn does not start, and pressing start
    // again draws again.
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
    // Passes a null category for every cell except free choice. A non-null draw switches the phase
    // to "turn" through onStart.
    val d = game.draw(chosen)
    if (d == null) noWords() else onStart(d)
}

// Result view: the winner, the turn count and the ranked team list,
// with the play-again and exit buttons.
@Composable
private fun KrokodilResult(game: KrokodilGame, onAgain: () -> Unit, onExit: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Победа!", color = Rt.accentSoft, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Falls back to a dash and the default text colour when the game reports no winner.
        Text(
            "Победила команда «${game.winner?.name ?: "—"}»",
            color = game.winner?.color ?: Rt.textPrimary,
            fontSize = 24.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // Reads the game's own counter; whether the final turn is included depends on
        // KrokodilGame.
        Text("Ходов сыграно: ${game.turnsCount}", color = Rt.textSecondary, fontSize = 14.sp)

        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Rt.surface).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The sort is stable, so teams with equal positions keep their original order, yet
            // they still receive consecutive rank numbers.
            game.teams.sortedByDescending { it.position }.forEachIndexed { i, t ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("${i + 1}.", color = Rt.textSecondary, fontSize = 15.sp, modifier = Modifier.padding(end = 8.dp))
                    Text(t.name, color = t.color, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text("${t.position}/${game.finishIndex}", color = Rt.textSecondary, fontSize = 12.sp)
                }
            }
        }

        // Clears the game and returns to setup; the word bank stays loaded because it is
        // remembered in KrokodilScreen.
        RtPrimaryButton("Сыграть ещё", onAgain, Modifier.fillMaxWidth().padding(top = 12.dp))
        // Leaves the screen through the navigation back stack, without passing through setup.
        RtOutlineButton("Выйти", onExit, Modifier.fillMaxWidth())
    }
}
