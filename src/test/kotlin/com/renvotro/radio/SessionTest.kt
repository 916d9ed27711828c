/*
 * Tests phone sign-in and session handling. Sign-in by SMS code must reach the main tabs, while
 * bad numbers and codes are refused. An expired access token must be refreshed and the call
 * retried once. A closed chat socket must still reconnect, and a refused refresh must log the user
 * out. Some tests call apiCall and WebSocketClient directly, without the UI.
 */
package com.renvotro.radio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.PhoneAuthProvider
import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.network.ApiError
import com.renvotro.radio.core.network.WebSocketClient
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.feature.messages.chatSocketUrl
import com.renvotro.radio.feature.profile.profileService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {
    private fun enterPhone(phone: String) {
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("Получить код").performClick()
    }

    @Test fun signInByPhoneShowsTheApp() {
        launch()
        enterPhone("0555 000 001")
        waitForText("Код отправлен")
        // codeSentTo returns the code issued for that number, which is typed into the same field.
        compose.onNode(hasSetTextAction()).performTextInput(PhoneAuthProvider.codeSentTo("+996555000001")!!)
        compose.onNodeWithText("Войти").performClick()
        // The main tabs appearing, with "Лента" among them, marks a finished sign-in.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Лента") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        // The server must hold exactly one access token, bound to user 1.
        assertEquals(1, server.db.access.values.single())
        AuthManager.logout()
        waitForText("Получить код")
    }

    @Test fun wrongNumberAndWrongCodeAreRefused() {
        launch()
        // "12345" is too short to be a phone number.
        enterPhone("12345")
        compose.onNodeWithText("Введите корректный номер телефона").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        enterPhone("555000001")
        waitForText("Код отправлен")
        // Picks any code other than the one sent.
        val wrong = if (PhoneAuthProvider.codeSentTo("+996555000001") == "111111") "222222" else "111111"
        compose.onNode(hasSetTextAction()).performTextInput(wrong)
        compose.onNodeWithText("Войти").performClick()
        // The refusal message contains "code".
        waitForText("code")
        assertFalse(AuthManager.signedIn.value)
    }

    @Test fun expiredTokenIsRefreshedAndTheRequestRetried() {
        signIn(2)
        launch()
        server.expireAccessTokens()
        // apiCall runs the profile request outside the UI.
        val me = runBlocking { apiCall { profileService.me() } }
        assertEquals(2, me.getOrThrow().id)
        val calls = server.log.filter { it.startsWith("GET /api/users/me") || it.startsWith("POST /api/auth/refresh") }
        // The last three matching requests must be the failed call, one refresh, and the retry.
        assertEquals(listOf("GET /api/users/me/", "POST /api/auth/refresh", "GET /api/users/me/"), calls.takeLast(3))
    }

    @Test fun socketClosedThenConnectedAgainStillReconnects() {
        signIn(1)
        val socket = WebSocketClient(chatSocketUrl(2))
        socket.connect()
        until { "GET /ws/chat/2/" in server.log }
        socket.close()
        // The tokens expire after the close, so the new connection starts with a stale token.
        server.expireAccessTokens()
        socket.connect()
        // The expired token's handshake is refused; the client tries again after a second.
        until { server.log.count { it == "GET /ws/chat/2/" } >= 3 }
        socket.close()
    }

    @Test fun refusedRefreshLogsOut() {
        signIn()
        launch()
        server.revokeSessions()
        val me = runBlocking { apiCall { profileService.me() } }
        // The refused refresh surfaces as ApiError.Unauthorized, and the app returns to the phone
        // screen.
        assertEquals(ApiError.Unauthorized, me.exceptionOrNull())
        waitForText("Получить код")
    }
}
