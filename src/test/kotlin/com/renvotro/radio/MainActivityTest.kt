/*
 * Checks that after sign-in the launched app shows one selectable node per Tab entry, matched by
 * that tab's title.
 */
package com.renvotro.radio

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import com.renvotro.radio.navigation.Tab
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test fun signedInStartShowsTheFiveTabs() {
        signIn()
        launch()
        Tab.entries.forEach { tab -> compose.onNode(hasText(tab.title) and isSelectable()).assertExists() }
    }
}
