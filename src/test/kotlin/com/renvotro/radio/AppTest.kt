/*
 * Base class for the Robolectric screen tests. Each instance resets the shared server. signIn puts
 * a seed user's tokens into AuthManager, and launch starts MainActivity, which scenarioActivity,
 * pressBack and close all need afterwards. Every wait helper polls: waitForText and scrollTo use
 * compose.waitUntil, until also idles the app, and eventually idles the main looper in real time.
 * A failed wait reports the screen's texts and the server's request log.
 */
package com.renvotro.radio

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.auth.TokenStore
import com.renvotro.radio.stub.RadioServerStandIn
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** Runs MainActivity against the server stand-in; [signIn] gives a seed user's session first. */
abstract class AppTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)
    /**
     * JUnit builds a new instance for every test, so the shared server is reset before each test's
     * own seeding.
     */
    val server = RadioServerStandIn.shared.also { it.reset() }
    val store = TokenStore(ApplicationProvider.getApplicationContext())
    private var scenario: ActivityScenario<MainActivity>? = null

    fun signIn(userId: Int = 1) {
        // In these tests signIn is always called before launch(), so the app comes up with the
        // session already stored.
        val (access, refresh) = server.session(userId)
        AuthManager.store(access, refresh)
    }

    /**
     * The scenario is only set by launch(), so calling this or pressBack before launch() throws on
     * the !!.
     */
    fun scenarioActivity(block: (MainActivity) -> Unit) = scenario!!.onActivity(block)

    fun pressBack() = scenarioActivity { it.onBackPressedDispatcher.onBackPressed() }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Waits for [text] on screen; [tick] > 0 moves the main looper's clock on by that much on each try, past a debounce. */
    fun waitForText(text: String, timeout: Long = 10_000, tick: Long = 0) = try {
        compose.waitUntil(timeout) {
            // Each poll moves the clock on by tick; a debounce of d ms is passed after about d /
            // tick polls.
            if (tick > 0) passTime(tick)
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (e: Throwable) {
        // Any failure, a timeout included, becomes an AssertionError that shows what the screen
        // and the server held instead.
        throw AssertionError("\"$text\" not shown; the screen shows: ${screenText()}; requests: ${server.log}", e)
    }

    /** Every text on screen, in tree order. */
    fun screenText(): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
    }

    /**
     * Waits until [condition] on the server's state holds. The main looper is idled on each try, so that
     * the app's coroutines go on; the state is read under the server's lock.
     */
    fun until(condition: () -> Boolean) = try {
        // waitForIdle runs pending main-looper and recomposition work, so the app's requests move
        // on between checks. The limit is a fixed 5 s.
        compose.waitUntil(5_000) { compose.waitForIdle(); synchronized(server) { condition() } }
    } catch (e: Throwable) {
        throw AssertionError("the server's state was not reached; the screen shows: ${screenText()}; requests: ${server.log}", e)
    }

    /** Scrolls [list] to [index] once a page that holds it has arrived. */
    fun scrollTo(list: () -> SemanticsNodeInteraction, index: Int) =
        compose.waitUntil(5_000) { runCatching { list().performScrollToIndex(index) }.isSuccess }

    /** Moves the main looper's clock on, past a debounce or a timer. */
    fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

    /** Runs the main looper until [condition] holds, for view models driven without a screen. */
    fun eventually(timeout: Long = 10_000, condition: () -> Boolean) {
        // The deadline is on the wall clock because the server answers on its own threads in real
        // time, so the loop sleeps instead of only moving the looper clock.
        val end = System.currentTimeMillis() + timeout
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeout ms" }
            // idle() runs only what is already due and does not move the clock, so delayed work
            // still needs passTime.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** While [block] runs, the server's answers to requests whose path holds [part] go through [change]: a failure or a delay. */
    fun answering(part: String, change: (MockResponse) -> MockResponse, block: () -> Unit) {
        val real = server.server.dispatcher
        // The current dispatcher is wrapped, not replaced, so the server still builds every answer
        // and only the matching ones are altered.
        server.server.dispatcher = object : Dispatcher() {
            // The path includes its query string, so a part such as "type=sport" catches any
            // request that carries that parameter.
            override fun dispatch(request: RecordedRequest) = real.dispatch(request).let { if (part in request.path!!) change(it) else it }
        }
        // finally puts back the real dispatcher even when block throws, so later tests on the
        // shared server get normal answers.
        try { block() } finally { server.server.dispatcher = real }
    }

    /**
     * Tests that never launched have nothing to close.
     */
    @After fun close() { scenario?.close() }
}
