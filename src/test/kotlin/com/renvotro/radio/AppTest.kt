package com.renvotro.radio

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvotro.radio.core.auth.TokenStore
import com.renvotro.radio.stub.RadioServerStandIn
import org.junit.After
import org.junit.Rule

/** Runs MainActivity against the server stand-in; [signIn] gives a seed user's session first. */
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val server = RadioServerStandIn.shared.also { it.reset() }
    val store = TokenStore(ApplicationProvider.getApplicationContext())
    private var scenario: ActivityScenario<MainActivity>? = null

    fun signIn(userId: Int = 1) {
        val (access, refresh) = server.session(userId)
        store.setString("auth.access", access)
        store.setString("auth.refresh", refresh)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    fun waitForText(text: String, timeout: Long = 10_000) = try {
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown", e)
    }

    @After fun close() { scenario?.close() }
}
