/*
 * Covers the feed, ads and events against the server: paging, likes, filtering by category and
 * search, posting an ad with a photo, retrying a failed load, and keeping only the latest filter's
 * answer. Some tests work through the screen. Others build AdsViewModel or EventsViewModel
 * directly and poll their state with eventually. The server's request log is used to check which
 * queries the app sent and that no extra page was requested.
 */
package com.renvotro.radio

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.renvotro.radio.feature.ads.Ad
import com.renvotro.radio.feature.ads.AdCategory
import com.renvotro.radio.feature.ads.AdsViewModel
import com.renvotro.radio.feature.events.EventType
import com.renvotro.radio.feature.events.EventsViewModel
import com.renvotro.radio.feature.feed.FeedAuthor
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedAdsEventsTest : AppTest() {
    @Test fun feedPagesToTheEndAndLikes() {
        signIn(1)
        launch()
        waitForText("Новогодняя ярмарка")
        compose.onAllNodesWithContentDescription("Лайк").onFirst().performClick()
        // The test waits until the server stores a feed like whose second member is 1; the like
        // count " 1" must then show.
        until { server.db.feedLikes.any { it.second == 1 } }
        compose.onNodeWithText(" 1").assertExists()
        // Index 9 exists only once ten items are listed, so scrollTo keeps retrying until the
        // second page has loaded.
        scrollTo({ compose.onNode(hasScrollAction()) }, 9)
        waitForText("Это всё за сегодня")
        // The second page was requested with cursor=5.
        assertTrue("GET /api/feed/?cursor=5" in server.log)
    }

    @Test fun adsFilterByCategoryAndSearch() {
        signIn(1)
        launch()
        NotificationNavigation.submit("ads")
        waitForText("Диван")
        compose.onNodeWithText(AdCategory.TRANSPORT.title).performClick()
        // The furniture ad disappearing shows that the transport filter has been applied.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Диван")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Велосипед Stels").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("ноутбук")
        // tick = 100 moves the clock on while waiting, so the search debounce fires and the empty
        // result can show.
        waitForText("Объявлений не найдено", tick = 100)
        // A single logged request carries both the category query and the search, so the category
        // was kept when the search was added.
        assertTrue("GET /api/ads/?category=transport&search=%D0%BD%D0%BE%D1%83%D1%82%D0%B1%D1%83%D0%BA" in server.log)
    }

    @Test fun newAdWithAPhotoIsListedAndShown() {
        signIn(2)
        launch()
        NotificationNavigation.submit("ads")
        waitForText("Диван")
        compose.onNodeWithText("Подать объявление", useUnmergedTree = true).performClick()
        waitForText("Новое объявление")
        // Publishing is disabled on the empty form.
        compose.onNodeWithText("Опубликовать").assertIsNotEnabled()
        val photo = Uri.parse("content://media/picker/1")
        // Robolectric's content resolver is given 64 bytes for the picked URI, so the app has
        // photo data to read.
        shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver)
            .registerInputStream(photo, ByteArrayInputStream(ByteArray(64)))
        compose.onNodeWithText("Добавить фото (до 5)").performClick()
        // The picker launch is captured as an activity started for a result, then answered with
        // RESULT_OK and the URI.
        scenarioActivity { activity ->
            val pick = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(photo))
        }
        waitForText("1 фото выбрано")
        // The description has two lines. The first is looked for in the list and the second on the
        // detail screen.
        compose.onNodeWithText("Описание").performTextInput("Самовар медный\nпочти новый")
        compose.onNodeWithText("Опубликовать").performScrollTo().performClick()
        // The ads list shows again once publishing is done.
        waitForText("Поиск объявлений")
        waitForText("Самовар медный")
        val ad = server.db.ads.last()
        // The server stored exactly one photo for the new ad.
        assertEquals(1, ad.photos.size)
        compose.onNodeWithText("Самовар медный").performClick()
        waitForText("почти новый")
    }

    @Test fun categoryPickedWhileAdsLoadIsApplied() {
        signIn(1)
        launch()
        // The category is picked while the server's lock is held, so it is set before the first
        // list load is answered. Only transport ads may remain in the end.
        val vm = synchronized(server) { AdsViewModel().also { it.selectCategory(AdCategory.TRANSPORT) } }
        eventually { vm.state.value.ads.map { it.title } == listOf("Велосипед Stels") }
    }

    @Test fun failedAdDetailIsRetried() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.adDetail(900))
        // Ad 900 does not exist yet, so the detail screen shows its not-found state with a retry
        // button.
        waitForText("Не найдено")
        server.db.ads += Ad(900, "Самокат", "Самокат детский", author = FeedAuthor(1, "Айгуль"))
        // Retry fetches the ad again and now finds it.
        compose.onNodeWithText("Повторить").performClick()
        waitForText("Самокат детский")
    }

    @Test fun eventsTypeChangedTwiceShowsTheLastType() {
        signIn(1)
        launch()
        val vm = EventsViewModel()
        eventually { vm.state.value.events.size == 3 }
        // Only answers whose path holds "type=sport" are delayed by 1 s, so the sport reply
        // arrives after the holiday reply.
        answering("type=sport", { it.setBodyDelay(1, TimeUnit.SECONDS) }) {
            vm.selectType(EventType.SPORT)
            vm.selectType(EventType.HOLIDAY)
            // 1.5 s of real time lets the delayed sport reply arrive while the looper keeps being
            // idled.
            val end = System.currentTimeMillis() + 1_500
            eventually { System.currentTimeMillis() > end }
        }
        // The late sport reply must not replace the holiday list.
        assertEquals(listOf("Новогодняя ярмарка"), vm.state.value.events.map { it.title })
    }

    @Test fun eventsByTypeAndAttend() {
        signIn(1)
        launch()
        NotificationNavigation.submit("events")
        waitForText("Концерт в ДК")
        compose.onNodeWithText("Спорт").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Концерт в ДК")).fetchSemanticsNodes().isEmpty() }
        // Attending the sport event raises the attendance count that is shown to 31.
        compose.onNodeWithText("Пойду").performClick()
        waitForText("Идут: 31")
    }

    @Test fun adsPagingStopsWhenTheServerHasNoMore() {
        signIn(1)
        launch()
        // Twelve more ads are added, with ids 100 to 111 and seconds in createdAt cycling from 0
        // to 9.
        repeat(12) { i -> server.db.ads += Ad(100 + i, "Лот $i", "Лот $i", author = FeedAuthor(1, "Айгуль"), createdAt = "2026-11-01T00:00:0${i % 10}Z") }
        val vm = AdsViewModel()
        // The first page stops at 10 ads.
        eventually { vm.state.value.ads.size == 10 }
        vm.load(reset = false)
        // The second page brings the total to 16, and hasMore turns false.
        eventually { vm.state.value.ads.size == 16 && !vm.state.value.hasMore }
        val requests = server.log.count { it.startsWith("GET /api/ads/") }
        // A load after the end must send no request: after idling and 200 ms the count of ad list
        // requests is unchanged.
        vm.load(reset = false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(200)
        assertEquals(requests, server.log.count { it.startsWith("GET /api/ads/") })
    }

    @Test fun priceDisplayAndCategoryQuery() {
        val ad = Ad(1, "t", "d", author = FeedAuthor(1, "a"))
        // An ad with no price shows the negotiable text.
        assertEquals("Договорная", ad.priceDisplay)
        assertEquals("1500 сом", ad.copy(price = 1500).priceDisplay)
        // priceType "free" takes precedence over a set price, and "negotiable" does the same in
        // the next line.
        assertEquals("Бесплатно", ad.copy(price = 1500, priceType = "free").priceDisplay)
        assertEquals("Договорная", ad.copy(price = 1500, priceType = "negotiable").priceDisplay)
        // ALL has no query, so the request sends no category parameter.
        assertEquals(null, AdCategory.ALL.query)
        assertEquals("buysel", AdCategory.BUYSELL.query)
        assertEquals("home_garden", AdCategory.HOME_GARDEN.query)
        // BEAUTY is a category but is not offered for picking.
        assertFalse(AdCategory.BEAUTY in AdCategory.selectable)
    }
}
