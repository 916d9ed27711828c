/*
 * Exercises dialogs, live chat, following, profile editing, settings, own ads and account removal
 * against the local test server. Tests either drive the UI through routes or build view models
 * directly and poll their state. Several tests change server.db mid-test, for instance marking a
 * user deleted, to make one request fail and then check how the UI reacts. server.log supplies the
 * exact request lines the app must send.
 */
package com.renvotro.radio

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.renvotro.radio.feature.ads.Ad
import com.renvotro.radio.feature.feed.FeedAuthor
import com.renvotro.radio.feature.profile.EditProfileViewModel
import com.renvotro.radio.feature.profile.FollowersViewModel
import com.renvotro.radio.feature.profile.UserProfile
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import com.renvotro.radio.stub.Msg
import com.renvotro.radio.stub.User
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MessagesProfileTest : AppTest() {
    @Test fun dialogsListPagesAndDeletes() {
        signIn(1)
        (10..20).forEach { i ->
            server.db.users[i] = User(i, "+9965550000$i", "Житель $i", "user$i")
            server.db.messages += Msg(600 + i, i, 1, "Привет от $i", "2026-12-08T10:$i:00Z")
        }
        launch()
        NotificationNavigation.submit(Routes.MESSAGES)
        waitForText("Привет от 20")
        // Reaching index 10 of the list must trigger the cursor=10 page.
        scrollTo({ compose.onNode(hasScrollToIndexAction()) }, 10)
        until { "GET /api/messages/dialogs/?cursor=10" in server.log }
        scrollTo({ compose.onNode(hasScrollToIndexAction()) }, 11)
        // The seeded dialog from user 2 is the oldest, so it only shows after the second page
        // arrives.
        waitForText("Велосипед ещё продаётся")
        // The last delete button belongs to that oldest dialog.
        compose.onAllNodesWithContentDescription("Удалить диалог").onLast().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Велосипед ещё продаётся").fetchSemanticsNodes().isEmpty() }
        // Deleting a dialog must remove every message from user 2 to user 1 on the server.
        assertTrue(server.db.messages.none { it.to == 1 && it.from == 2 })
    }

    @Test fun chatHistoryLiveMessagesAndTyping() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.MESSAGES)
        waitForText("Велосипед ещё продаётся")
        compose.onNodeWithText("Велосипед ещё продаётся", substring = true).performClick()
        // Opening the chat with user 2 makes the app open its socket for that peer.
        until { "GET /ws/chat/2/" in server.log }
        val heard = CopyOnWriteArrayList<String>()
        // A second socket plays user 2 with that user's session token, joining the chat path for
        // user 1. Incoming frames are collected in a thread-safe list.
        val peer = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://127.0.0.1:${server.server.port}/ws/chat/1/").header("Authorization", "Bearer ${server.session(2).first}").build(),
            object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) { heard += text } },
        )
        // Waits for the peer's own handshake before it sends anything.
        until { server.log.count { it == "GET /ws/chat/1/" } == 1 }
        peer.send("""{"type":"typing","is_typing":true}""")
        waitForText("печатает…")
        // After 4.1 s without a new typing event the indicator must be gone.
        passTime(4_100)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("печатает…").fetchSemanticsNodes().isEmpty() }
        peer.send("""{"type":"message","text":"Да, продаётся"}""")
        waitForText("Да, продаётся")
        compose.onNode(hasSetTextAction()).performTextInput("Беру!")
        // The last clickable node on the chat screen is the send button.
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onLast().performClick()
        // The typed text must travel over the app's socket to the peer.
        compose.waitUntil(5_000) { heard.any { "Беру!" in it } }
        compose.waitForIdle()
        // Exactly one node may show the sent text.
        assertEquals(1, compose.onAllNodesWithText("Беру!").fetchSemanticsNodes().size)
        peer.close(1000, null)
        pressBack()
        // Back on the dialog list, the last message is the preview, no node reads "1", and no text
        // field remains.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Беру!").fetchSemanticsNodes().size == 1 && compose.onAllNodesWithText("1").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test fun failedChatHistoryIsShownAndNothingIsSentUntilItLoads() {
        signIn(1)
        launch()
        // Only inside this block does the history path answer 503; later requests reach the normal
        // handler.
        answering("/api/messages/2/", { MockResponse().setResponseCode(503) }) {
            NotificationNavigation.submit(Routes.chat(2))
            waitForText("Ошибка сервера (503)")
        }
        compose.onNode(hasSetTextAction()).performTextInput("Привет")
        // Sending while the history has failed must do nothing, so the typed text stays in the
        // field.
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onLast().performClick()
        compose.onNode(hasSetTextAction()).assert(hasText("Привет"))
        compose.onNodeWithText("Повторить").performClick()
        waitForText("Велосипед ещё продаётся")
        // The socket is opened only once the retried history has loaded.
        until { "GET /ws/chat/2/" in server.log }
        // The text kept in the field is now sent and must be stored by the server.
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onLast().performClick()
        until { server.db.messages.any { it.text == "Привет" } }
    }

    @Test fun chatWithoutMutualFollowIsRefused() {
        signIn(3)
        launch()
        NotificationNavigation.submit(Routes.chat(2))
        // Users 3 and 2 do not follow each other, so the chat is refused.
        waitForText("Писать можно только при взаимной подписке")
    }

    @Test fun followChangesTheCounts() {
        signIn(3)
        launch()
        NotificationNavigation.submit(Routes.profile(2))
        waitForText("@bakyt")
        compose.onNodeWithText("Подписаться").performClick()
        waitForText("Отписаться")
        // Follows are stored as (follower, followed) pairs.
        assertTrue((3 to 2) in server.db.follows)
        // The followers count of user 2 rises to 2.
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("Подписчики").performClick()
        waitForText("@sveta")
        NotificationNavigation.submit(Routes.PROFILE_ME)
        waitForText("Отдам котёнка")
        compose.onNodeWithText("Подписки").performClick()
        waitForText("@bakyt")
        // Unfollows from user 3's own following list; onFirst takes the first "Вы подписаны"
        // button.
        compose.onAllNodesWithText("Вы подписаны").onFirst().performClick()
        // User 3 must be left with exactly one follow.
        until { server.db.follows.count { it.first == 3 } == 1 }
        pressBack()
        // Back on the own profile, two counters read 1.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().size == 2 }
    }

    @Test fun takenNicknameIsRefusedThenTheProfileIsSaved() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.PROFILE_ME)
        waitForText("@aigul")
        compose.onNodeWithContentDescription("Редактировать").performClick()
        waitForText("Никнейм")
        val nickname = compose.onNode(hasSetTextAction() and hasText("Никнейм"))
        nickname.performTextClearance()
        // The nickname "bakyt" belongs to user 2, so the live check reports it taken.
        nickname.performTextInput("bakyt")
        waitForText("Ник занят", tick = 100)
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        // Saving with a taken nickname is refused by the server as well.
        waitForText("Этот ник занят")
        nickname.performTextClearance()
        nickname.performTextInput("aigul_kb")
        waitForText("Ник свободен", tick = 100)
        // A district is picked too, and both fields must be saved.
        compose.onNodeWithText("Вокзал").performScrollTo().performClick()
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        until { server.db.users[1]!!.nickname == "aigul_kb" }
        assertEquals("Вокзал", server.db.users[1]!!.district)
        waitForText("@aigul_kb")
    }

    @Test fun failedProfileLoadOnEditIsShownAndRetried() {
        signIn(1)
        launch()
        answering("/api/users/me/", { MockResponse().setResponseCode(503) }) {
            NotificationNavigation.submit(Routes.EDIT_PROFILE)
            waitForText("Ошибка сервера (503)")
        }
        compose.onNodeWithText("Повторить").performClick()
        waitForText("Никнейм")
    }

    @Test fun nicknameIsCheckedOnceTypingPauses() {
        signIn(1)
        launch()
        val vm = EditProfileViewModel(UserProfile(1, "Айгуль", "aigul"))
        // "ba" is followed 200 ms later by "bakyt". After a further 600 ms only one check request
        // may exist, and it must be for the final value.
        vm.onNickname("ba")
        passTime(200)
        vm.onNickname("bakyt")
        passTime(600)
        eventually { vm.state.value.nicknameStatus == "Ник занят" }
        assertEquals(listOf("GET /api/users/check-nickname/?nickname=bakyt"), server.log.filter { "check-nickname" in it })
        // A taken nickname also leaves nicknameOk false.
        assertFalse(vm.state.value.nicknameOk)
    }

    @Test fun failedFollowIsRolledBack() {
        signIn(3)
        launch()
        val vm = FollowersViewModel(1, "followers")
        eventually { vm.state.value.users.any { it.id == 2 } }
        val bakyt = vm.state.value.users.first { it.id == 2 }
        // Marking user 2 deleted makes the follow request fail.
        server.db.users[2]!!.deleted = true
        vm.toggleFollow(bakyt)
        // The switch to following is shown at once, before the server answers.
        assertTrue(vm.state.value.users.first { it.id == 2 }.isFollowing)
        // After the failure the flag returns to not following.
        eventually { !vm.state.value.users.first { it.id == 2 }.isFollowing }
    }

    @Test fun tabSwitchedWhileTheListLoadsShowsTheNewTab() {
        signIn(3)
        launch()
        // Under the server's lock the tab switch happens while the followers load is held up. The
        // list must end up showing user 1's following, which is only user 2.
        val vm = synchronized(server) { FollowersViewModel(1, "followers").also { it.selectTab("following") } }
        eventually { vm.state.value.users.isNotEmpty() }
        assertEquals(listOf(2), vm.state.value.users.map { it.id })
    }

    @Test fun settingsToggleIsKeptAndSent() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.SETTINGS)
        waitForText("Приглашения в игры")
        // The fifth toggle is the one for messages, as the following check shows.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable())[4].performClick()
        until { server.db.users[1]!!.settings["messages"] == false }
        // All six settings are sent, not just the changed one.
        assertEquals(6, server.db.users[1]!!.settings.size)
        // The local store mirrors the toggle under "notify.messages".
        assertFalse(store.getBool("notify.messages", true))
    }

    @Test fun ownProfileAdsPageOpenAndStats() {
        signIn(1)
        // Eight extra ads by user 1, dated on consecutive November days, make the own ads list
        // span more than one page.
        repeat(8) { i -> server.db.ads += Ad(300 + i, "Вещь $i", "Вещь $i", author = FeedAuthor(1, "Айгуль"), createdAt = "2026-11-0${i + 1}T00:00:00Z") }
        launch()
        NotificationNavigation.submit(Routes.PROFILE_ME)
        waitForText("Ноутбук Lenovo")
        // Reaching index 7 must trigger the page at cursor=6.
        scrollTo({ compose.onAllNodes(hasScrollToIndexAction()).onFirst() }, 7)
        until { "GET /api/users/1/ads/?cursor=6" in server.log }
        // Scrolls back to the top so the profile tabs can be reached.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        compose.onNodeWithText("Статистика").performClick()
        waitForText("Победы в «Словах»")
        waitForText("Активист")
        // Several nodes read "Объявления"; onFirst takes the first.
        compose.onAllNodesWithText("Объявления").onFirst().performClick()
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Ноутбук Lenovo"))
        compose.onNodeWithText("Ноутбук Lenovo").performClick()
        waitForText("Ноутбук Lenovo, 8 ГБ")
    }

    /**
     * The small screen forces the logout button to be scrolled into view.
     */
    @Config(qualifiers = "w360dp-h640dp")
    @Test fun logoutGoesBackToSignIn() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.SETTINGS)
        waitForText("Новые подписчики")
        compose.onNodeWithText("Выйти").performScrollTo().performClick()
        // The last "Выйти" node is the confirmation in the dialog.
        compose.onAllNodesWithText("Выйти").onLast().performClick()
        waitForText("Получить код")
    }

    @Test fun deleteAccountLogsOutAndItsFailureIsShown() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.SETTINGS)
        waitForText("Удалить аккаунт")
        // Marking the user deleted in advance makes the delete request fail, so the error dialog
        // appears.
        server.db.users[1]!!.deleted = true
        compose.onNodeWithText("Удалить аккаунт").performClick()
        compose.onNodeWithText("Удалить").performClick()
        waitForText("Не удалось удалить аккаунт")
        compose.onNodeWithText("OK").performClick()
        // With the flag cleared, the second attempt succeeds and returns to sign-in.
        server.db.users[1]!!.deleted = false
        compose.onNodeWithText("Удалить аккаунт").performClick()
        compose.onNodeWithText("Удалить").performClick()
        waitForText("Получить код")
        assertTrue(server.db.users[1]!!.deleted)
    }
}
