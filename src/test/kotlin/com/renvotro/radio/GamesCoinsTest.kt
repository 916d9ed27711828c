/*
 * Plays the coins screen and each game through the launched app, mostly as seed user 1. Each test
 * checks both what the screen shows and the results the server records. The Krokodil game object
 * and its word bank are also tested directly with the application context. Screens are opened by
 * submitting a route and then waiting for a text that only the target screen shows. Games with
 * timers or a thinking bot are moved on with passTime, and bot-driven rounds are retried a bounded
 * number of times until a result appears.
 */
package com.renvotro.radio

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.renvotro.radio.feature.games.krokodil.KrokodilGame
import com.renvotro.radio.feature.games.krokodil.KrokodilPalette
import com.renvotro.radio.feature.games.krokodil.KrokodilStats
import com.renvotro.radio.feature.games.krokodil.KrokodilTeam
import com.renvotro.radio.feature.games.krokodil.KrokodilTurnResult
import com.renvotro.radio.feature.games.krokodil.KrokodilWordBank
import com.renvotro.radio.feature.games.krokodil.KrokodilWordCategory
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesCoinsTest : AppTest() {
    /**
     * Waiting for the target text keeps the next step from acting on the screen that was shown
     * before.
     */
    private fun open(route: String, text: String) {
        NotificationNavigation.submit(route)
        waitForText(text)
    }

    @Test fun coinsShopInviteAndReviewBonus() {
        signIn(1)
        launch()
        // The 300 shown is the coin balance: buying the item priced 50 leaves 250, and the +150
        // review bonus then brings it to 400.
        open(Routes.GAMIFICATION, "300")
        waitForText("5 дней подряд")
        // The item is bought by tapping its price.
        compose.onNodeWithText("50").performClick()
        waitForText("Куплено: Поднять объявление в топ")
        waitForText("250")
        // The item priced 500 costs more than the 250 left, so it is refused.
        compose.onNodeWithText("500").performScrollTo().performClick()
        waitForText("Недостаточно монет")
        compose.onNodeWithText("Пригласить друзей").performScrollTo().performClick()
        // The invite is shared through a chooser, so the shared text sits in the intent stored
        // under EXTRA_INTENT, and that text must end with the user's invite link.
        scenarioActivity { a ->
            val share = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://radio.example/invite/KB1"))
        }
        compose.onNodeWithText("Оценить приложение (+150)").performScrollTo().performClick()
        waitForText("Спасибо! +150 монет")
        waitForText("400")
    }

    @Test fun hubShowsStatsAndEveryCardOpensItsGame() {
        signIn(1)
        // User 1 gets a words result of 12 before launch, so the hub has statistics to show.
        server.db.users[1]!!.results += "words" to 12
        launch()
        // Each pair is a card title and a text that only that game's first screen shows.
        listOf("Мафия" to "Стол «main»", "Шахматы" to "Ваш ход", "Викторина" to "Вопрос 1 из 10", "Города" to "Сдаться",
            "Слова" to "Осталось", "Крокодил" to "Сколько команд?").forEach { (card, text) ->
            open(Routes.GAMES, "Ваша статистика")
            // The test waits for a node reading exactly "1" among the statistics before it taps
            // the card.
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("1")).fetchSemanticsNodes().isNotEmpty() }
            // The hub is reopened for every card, and performScrollTo reaches cards below the
            // visible part.
            compose.onAllNodesWithText(card).onFirst().performScrollTo().performClick()
            waitForText(text)
        }
    }

    @Test fun quizRoundSendsItsScoreOnce() {
        signIn(1)
        launch()
        open(Routes.QUIZ, "Вопрос 1 из 10")
        // Each question is answered by tapping the second clickable node on screen, whichever
        // answer that is.
        repeat(10) { i ->
            compose.onAllNodes(hasClickAction())[1].performClick()
            // The button reads "Дальше" for the first nine questions and "Результат" after the
            // tenth.
            compose.onNodeWithText(if (i < 9) "Дальше" else "Результат").performScrollTo().performClick()
        }
        waitForText("/10")
        until { server.db.users[1]!!.results.isNotEmpty() }
        // The server must hold exactly one result, for "quiz", and its score must match the "n/10"
        // shown on screen.
        val score = server.db.users[1]!!.results.single()
        assertEquals("quiz", score.first)
        compose.onNodeWithText("${score.second}/10").assertExists()
    }

    @Test fun chessMoveBotReplyResignAndNewGame() {
        signIn(1)
        launch()
        open(Routes.CHESS, "Ваш ход")
        // The board's squares are the children of the one node that can scroll to an index.
        val squares = compose.onNode(hasScrollToIndexAction()).onChildren()
        // Two taps pick a piece and then its target square, which makes the player's move and
        // starts the bot thinking.
        squares[52].performClick()
        squares[36].performClick()
        waitForText("Бот думает…")
        // Moving the looper clock on by 500 ms lets the bot's reply through.
        passTime(500)
        waitForText("Ваш ход")
        compose.onNodeWithText("Сдаться").performClick()
        waitForText("Вы сдались")
        compose.onNodeWithText("Новая партия").performClick()
        waitForText("Ваш ход")
        // Resigning while the bot thinks: the next game still takes the player's moves.
        squares[52].performClick()
        squares[36].performClick()
        waitForText("Бот думает…")
        // The player resigns while the bot is still thinking. In the new game the player's move
        // must still be accepted, which the thinking text showing again confirms.
        compose.onNodeWithText("Сдаться").performClick()
        compose.onNodeWithText("Новая партия").performClick()
        squares[52].performClick()
        squares[36].performClick()
        waitForText("Бот думает…")
    }

    @Test fun krokodilSetupBoardAndATurn() {
        signIn(1)
        launch()
        open(Routes.KROKODIL, "Сколько команд?")
        // The minus button lowers the team count before the game starts.
        compose.onNodeWithText("–").performClick()
        compose.onNodeWithText("Начать игру").performScrollTo().performClick()
        waitForText("Ход команды «Зелёные»")
        compose.onNodeWithText("Начать ход").performScrollTo().performClick()
        compose.onNodeWithText("Показать слово").performScrollTo().performClick()
        // A guessed word ends the turn, and the turn passes to the next team.
        compose.onNodeWithText("Угадали").performScrollTo().performClick()
        waitForText("Ход команды «Красные»")
        compose.onNodeWithText("1/39").assertExists()
    }

    @Test fun krokodilGameWordsAndHistory() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val bank = KrokodilWordBank.load(ctx)
        // Six pantomime cards drawn in a row are all different.
        val drawn = (1..6).map { bank.nextCard(KrokodilWordCategory.PANTOMIME)!!.text }
        assertEquals(6, drawn.toSet().size)
        // Explain cards carry a list of words the explaining player may not say.
        assertTrue(bank.nextCard(KrokodilWordCategory.EXPLAIN)!!.forbiddenWords.isNotEmpty())
        val teams = (0..1).map { KrokodilTeam(it, KrokodilPalette.teamNames[it], KrokodilPalette.teamColors[it]) }
        // The game has two teams, a 10-cell board and seed 3.
        val game = KrokodilGame(teams, boardSize = 10, seed = 3L, bank = bank)
        // apply returns true only for a winning turn, so a failed turn returns false.
        assertFalse(game.apply(KrokodilTurnResult.FAIL, null))
        game.advanceTurn()
        assertEquals(1, game.currentTeam.id)
        // Eight successful turns with the argument 1 do not win; the ninth does.
        repeat(8) { assertFalse(game.apply(KrokodilTurnResult.SUCCESS, 1)) }
        assertTrue(game.apply(KrokodilTurnResult.SUCCESS, 1))
        assertEquals("Красные", game.winner?.name)
        // After the win, advanceTurn still wraps back to team 0.
        game.advanceTurn()
        assertEquals(0, game.currentTeam.id)
        KrokodilStats.record(ctx, game)
        assertEquals("Красные", KrokodilStats.history(ctx).getJSONObject(0).getString("winner"))
        // turns is 10: the one failed turn plus the nine successful ones.
        assertEquals(10, KrokodilStats.history(ctx).getJSONObject(0).getInt("turns"))
    }

    @Test fun mafiaRoomSubscribeAndAGameToItsEnd() {
        signIn(1)
        launch()
        open(Routes.MAFIA, "Стол «main»")
        // Subscribing puts user 1 into the server's set of subscribers.
        compose.onNodeWithText("Сообщать о новых играх").performClick()
        waitForText("Вы подписаны на игры")
        assertTrue(1 in server.db.mafiaSubscribers)
        compose.onNodeWithText("Играть").performClick()
        waitForText("Ваша роль")
        compose.onNode(hasSetTextAction()).performTextInput("Всем привет")
        compose.onNodeWithText("Отпр.").performClick()
        // The chat line comes back prefixed with the sender's name.
        waitForText("Айгуль: Всем привет")
        // For up to eight rounds, while no summary ("Итог") is shown, the test taps the first
        // enabled clickable node mentioning a bot, waits for idle, and gives background work 100
        // ms.
        repeat(8) {
            if (compose.onAllNodesWithText("Итог", substring = true).fetchSemanticsNodes().isEmpty()) {
                compose.onAllNodes(hasText("Бот", substring = true) and hasClickAction() and isEnabled()).onFirst().performClick()
                compose.waitForIdle()
                Thread.sleep(100)
            }
        }
        waitForText("Итог")
        waitForText("Побед")
    }

    @Test fun citiesAgainstTheBot() {
        signIn(1)
        // User 2 gets a cities result of 5 before launch, so user 1 has someone to be ranked
        // against.
        server.db.users[2]!!.results += "cities" to 5
        launch()
        open(Routes.CITIES, "Сдаться")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("Бишкек")
        compose.onNodeWithText("Ход").performClick()
        waitForText("Бот: Кара-Балта")
        // The bot's city ends in "а", so a city starting with another letter is refused.
        field.performTextInput("Ош")
        compose.onNodeWithText("Ход").performClick()
        waitForText("Город должен начинаться на «А»")
        // A refused entry stays in the field, so the field is cleared before the next entry; an
        // accepted city leaves it empty.
        field.performTextClearance()
        field.performTextInput("Абвгд")
        compose.onNodeWithText("Ход").performClick()
        // An unknown city is refused even when its first letter is right.
        waitForText("Такого города нет")
        field.performTextClearance()
        field.performTextInput("Астана")
        compose.onNodeWithText("Ход").performClick()
        waitForText("Бот: Алматы")
        compose.onNodeWithText("Сдаться").performClick()
        // Resigning sends a score of 2, one for each city user 1 had accepted.
        until { server.db.users[1]!!.results == listOf("cities" to 2) }
        open(Routes.PROFILE_ME, "@aigul")
        compose.onNodeWithText("Статистика").performClick()
        // User 1's score of 2 is shown on the profile's statistics as rank #2.
        waitForText("#2")
    }

    @Test fun wordsForNinetySecondsThenTheResult() {
        signIn(1)
        launch()
        open(Routes.WORDS, "Осталось: 90")
        // The letters are the text of single capital letters separated by spaces; removing the
        // spaces gives the source word.
        val letters = screenText().first { it.matches(Regex("([А-ЯЁ] )+[А-ЯЁ]")) }.replace(" ", "")
        // The first three letters are entered as a word; only the refusal of the next entry is
        // checked.
        compose.onNode(hasSetTextAction()).performTextInput(letters.take(3))
        compose.onNodeWithText("Добавить").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("ЪЪЪ")
        compose.onNodeWithText("Добавить").performClick()
        waitForText("Из этих букв так не сложить")
        // Moving the looper clock on by 91 s passes the 90 s timer.
        passTime(91_000)
        waitForText("Время вышло!")
        // When the time is up, the server receives one "words" result.
        until { server.db.users[1]!!.results.singleOrNull()?.first == "words" }
    }
}
