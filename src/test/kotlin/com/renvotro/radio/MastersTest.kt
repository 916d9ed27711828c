/*
 * Drives the masters screens against the local test server: paging, category filter with search, a
 * category chosen mid-load, leaving a review, and registering as a master. Each test signs in,
 * launches, opens a screen through NotificationNavigation.submit, then waits either for visible
 * text or for a request line in server.log. Seeded rows such as the plumber and electrician come
 * from the server's data. Extra rows added to server.db before launch change what the first page
 * holds.
 */
package com.renvotro.radio

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.renvotro.radio.feature.masters.Master
import com.renvotro.radio.feature.masters.MasterCategory
import com.renvotro.radio.feature.masters.MastersViewModel
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MastersTest : AppTest() {
    @Test fun filterSearchAndNextPage() {
        signIn(1)
        // Twelve extra cleaning masters and one gardener push the list past its first page, so a
        // second page must be fetched.
        repeat(12) { i -> server.db.masters += Master(500 + i, "Мастер $i", "cleaning") }
        server.db.masters += Master(600, "Садовник Иван", "gardener")
        launch()
        NotificationNavigation.submit("masters")
        waitForText("Бакыт Сантехник")
        compose.waitForIdle()
        // A lambda re-queries the node on every use; index 1 takes the second node on screen that
        // supports scrolling to an index.
        val list = { compose.onAllNodes(hasScrollToIndexAction())[1] }
        scrollTo(list, 10)
        compose.onNodeWithText("Показать ещё").performClick()
        // The button click must reach the server as a cursor=10 request before the test scrolls to
        // the appended rows.
        until { "GET /api/masters/?cursor=10" in server.log }
        scrollTo(list, 16)
        // Index 16 lies past the last row, where the end marker appears once no further page
        // remains.
        compose.onNodeWithText("Все показаны").assertExists()
        compose.onNodeWithText("Садовник Иван").assertExists()
        // onFirst tolerates the OTHER title appearing on several nodes.
        compose.onAllNodesWithText(MasterCategory.OTHER.title).onFirst().assertExists()
        compose.onNodeWithText(MasterCategory.PLUMBER.title).performClick()
        // The electrician vanishing proves the plumber filter was applied before any search text
        // is typed.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Электрик Руслан").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("краны")
        // Each poll lets 100 ms pass so the delayed search can fire; the expected query carries
        // the category and the UTF-8 percent-encoding of the typed text.
        until { passTime(100); "GET /api/masters/?category=plumber&search=%D0%BA%D1%80%D0%B0%D0%BD%D1%8B" in server.log }
        waitForText("Бакыт Сантехник")
    }

    @Test fun categoryPickedWhileTheListLoadsIsApplied() {
        signIn(1)
        launch()
        // Built under the server's lock so selectCategory runs while the first load is still held
        // up; the later selection must win over that load.
        val vm = synchronized(server) { MastersViewModel().also { it.selectCategory(MasterCategory.PLUMBER) } }
        // Only the plumber remains once the chosen category is applied.
        eventually { vm.state.value.masters.map { it.name } == listOf("Бакыт Сантехник") }
    }

    // The default screen: a size in the qualifiers freezes a text field inside a dialog (Robolectric issue 8460).
    @Config(qualifiers = "ldltr")
    @Test fun reviewChangesRatingAndCount() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.master(2))
        waitForText("Пока нет отзывов")
        // Master 2 starts with no reviews, so one 4-star review must give an average of 4.0 over
        // one review.
        compose.onNodeWithText("Оставить отзыв (+25 монет)").performClick()
        // Stars are found by content description; "4" is the fourth star.
        compose.onNodeWithContentDescription("4").performClick()
        compose.onNodeWithText("Отправить").performClick()
        waitForText("4.0 · 1 отзывов")
        // The rating shown must also be the one stored by the server.
        assertEquals(4, server.db.reviews.last().rating)
    }

    @Test fun becomeAMasterAndBeListedInTheCategory() {
        signIn(3)
        launch()
        NotificationNavigation.submit("masters")
        waitForText("Бакыт Сантехник")
        // useUnmergedTree reaches the text even when it sits inside a merged clickable node.
        compose.onNodeWithText("Стать мастером", useUnmergedTree = true).performClick()
        waitForText("Имя или название")
        compose.waitForIdle()
        compose.onNodeWithText("Имя или название").performTextInput("Чистый дом Света")
        compose.onNode(hasText(MasterCategory.CLEANING.title) and isSelectable()).performClick()
        // Two nodes carry this text; onLast takes the later one, scrolled into view before the
        // click.
        compose.onAllNodesWithText("Стать мастером").onLast().performScrollTo().performClick()
        waitForText("Поиск мастера или услуги")
        // The category row is the scrollable list that contains the "Все" chip; it is scrolled
        // until the cleaning chip is in view.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Все"))).performScrollToNode(hasText(MasterCategory.CLEANING.title))
        compose.onNode(hasText(MasterCategory.CLEANING.title) and isSelectable()).performClick()
        waitForText("Чистый дом Света")
        // The list must be reloaded for the cleaning category, where the new master is expected.
        until { "GET /api/masters/?category=cleaning" in server.log }
        assertEquals("cleaning", server.db.masters.last().category)
    }
}
