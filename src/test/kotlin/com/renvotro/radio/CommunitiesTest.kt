/*
 * Drives the communities feature as seed users: search behind its debounce, joining and leaving,
 * posts and likes, chat, and threaded comments. Results are checked both on screen and in the
 * server's data. Two tests build CommunitiesViewModel directly and wait for its state with
 * eventually, and one test calls the moderation filter on its own.
 */
package com.renvotro.radio

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.renvotro.radio.core.Constants
import com.renvotro.radio.feature.communities.CommunitiesViewModel
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import com.renvotro.radio.stub.Comment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunitiesTest : AppTest() {
    @Test fun searchJoinAndLeave() {
        signIn(2)
        launch()
        // Each screen is reached by submitting its route to NotificationNavigation after launch.
        NotificationNavigation.submit(Routes.COMMUNITIES)
        waitForText("Мамы Кара-Балты")
        compose.onNode(hasSetTextAction()).performTextInput("Фут")
        // Each poll moves the clock on by 100 ms so the search debounce fires. The other community
        // vanishing shows that the filtered list has arrived.
        compose.waitUntil(5_000) { passTime(100); compose.onAllNodesWithText("Мамы Кара-Балты").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Вступить").performClick()
        // User 2 is the one signed in, so the server holds the pair (3 to 2) once the join has
        // reached it.
        until { (3 to 2) in server.db.members }
        waitForText("Мои сообщества")
        compose.onAllNodesWithText("Вы участник").onFirst().performClick()
        until { (3 to 2) !in server.db.members }
    }

    @Test fun searchTypedWhileTheListLoadsIsApplied() {
        signIn(2)
        launch()
        // Building the view model, typing the search and passing 400 ms all happen inside
        // synchronized(server), the same lock until() takes. The search is therefore set while the
        // first list load is still pending.
        val vm = synchronized(server) { CommunitiesViewModel().also { it.onSearchChange("Фут"); passTime(400) } }
        // Only the matching community may be listed in the end; the unfiltered first load must not
        // overwrite the searched result.
        eventually { vm.state.value.all.map { it.name } == listOf("Футбол") }
    }

    @Test fun failedJoinIsRolledBack() {
        signIn(2)
        launch()
        val vm = CommunitiesViewModel()
        eventually { vm.state.value.all.size == 3 }
        val gone = vm.state.value.all.first { it.id == 3 }
        // Community 3 is removed from the server's data so that the join request for it fails.
        server.db.communities.removeAll { it.id == 3 }
        vm.toggleJoin(gone)
        // The flag flips at once, before any answer arrives. After the failure it must go back to
        // false, and membersCount must return to its value before the tap.
        assertTrue(vm.state.value.all.first { it.id == 3 }.isJoined)
        eventually { !vm.state.value.all.first { it.id == 3 }.isJoined }
        assertEquals(gone.membersCount, vm.state.value.all.first { it.id == 3 }.membersCount)
    }

    @Test fun postsLikeAndNewPost() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.community(1))
        waitForText("Где купить зимнюю обувь")
        waitForText("Мамы Кара-Балты")
        compose.onNodeWithContentDescription("Лайк").performClick()
        // setOf(1) means user 1, the one signed in, liked the post and nobody else did.
        until { server.db.posts.first { it.id == 1 }.likes == setOf(1) }
        compose.onNodeWithText("Новый пост").performClick()
        waitForText("0/1000")
        compose.onNode(hasSetTextAction()).performTextInput("Субботник в парке")
        compose.onAllNodesWithText("Опубликовать").onFirst().performClick()
        waitForText("Субботник в парке")
        waitForText("Где купить зимнюю обувь")
    }

    @Test fun chatMessageGoesOutAndComesBackMasked() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.community(3))
        waitForText("Постов пока нет")
        compose.onNodeWithText("Чат").performClick()
        // The test waits for one socket on community 3's chat, so the message is not sent before
        // the connection exists.
        until { server.sockets.online(3) == 1 }
        compose.onNode(hasSetTextAction()).performTextInput("Привет, сука")
        compose.onNodeWithContentDescription("Отправить").performClick()
        // The message makes a round trip through the server, and its banned word comes back as one
        // asterisk per letter.
        waitForText("Привет, ****")
    }

    @Test fun commentAndReplyToTheThread() {
        signIn(1)
        // The comment is seeded before launch, so the thread's first load already holds it.
        server.db.comments += Comment(500, 1, 2, "Попробуйте на базаре", null, "2026-12-05T11:00:00Z")
        launch()
        NotificationNavigation.submit(Routes.comments(1))
        waitForText("Попробуйте на базаре")
        // Tapping a comment makes it the reply target, which the reply header then confirms.
        compose.onNodeWithText("На центральном рынке").performClick()
        waitForText("Ответ для Светлана")
        compose.onNode(hasSetTextAction()).performTextInput("Спасибо!")
        // The send control is taken to be the last clickable node on screen.
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        waitForText("Спасибо!")
        // The newest comment's parentId is 1, so it was stored as a reply and not at the top
        // level.
        assertEquals(1, server.db.comments.last().parentId)
        val underParent = listOf("На центральном рынке", "Спасибо!", "Попробуйте на базаре")
        // Each screen text is mapped to the first expected string it contains, which gives the
        // on-screen order of the three comments.
        val order = { screenText().mapNotNull { text -> underParent.firstOrNull { it in text } } }
        // The reply must sit right under its parent and above the later top-level comment.
        assertEquals(underParent, order())
        pressBack()
        // Reopening the thread loads it afresh, and the reply must keep its place.
        NotificationNavigation.submit(Routes.comments(1))
        waitForText("Спасибо!")
        assertEquals(underParent, order())
    }

    @Test fun sanitizeMasksBannedWordsOnly() {
        // Each banned word, in any letter case, becomes one asterisk per letter, and spaces and
        // punctuation are kept.
        assertEquals("Ну ты ***** и *****!", Constants.Moderation.sanitize("Ну ты мудак и БЛЯДЬ!"))
        // Words that only share letters with a banned word stay whole.
        assertEquals("Сукно и посуда", Constants.Moderation.sanitize("Сукно и посуда"))
        assertFalse("*" in Constants.Moderation.sanitize("Где купить хлеб?"))
    }
}
