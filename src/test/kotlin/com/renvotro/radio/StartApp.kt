/*
 * Walks sign-in once against the local server and prints the text of the sign-in screen and then
 * the feed to standard output. The SMS code is read back from PhoneAuthProvider.codeSentTo, so the
 * run needs no real phone.
 */
package com.renvotro.radio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not part of the test run): the server stand-in on 127.0.0.1, MainActivity
 * under Robolectric, sign-in by phone, then the text each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    private fun printScreen(title: String) {
        compose.waitForIdle()
        // Prints the screen's text nodes one per line under a "===" header. waitForIdle first lets
        // the screen settle.
        println("=== $title\n" + screenText().joinToString("\n"))
    }

    @Test fun start() {
        println("Server stand-in at ${server.server.url("/")}")
        launch()
        printScreen("Sign-in")
        compose.onNode(hasSetTextAction()).performTextInput("0555000001")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Код отправлен")
        // The code is looked up under the full international form of the number typed above.
        val code = PhoneAuthProvider.codeSentTo("+996555000001")!!
        println("SMS code sent to +996555000001: $code")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithText("Войти").performClick()
        // The feed's seeded post marks the end of sign-in.
        waitForText("Новогодняя ярмарка")
        printScreen("Feed")
    }
}
