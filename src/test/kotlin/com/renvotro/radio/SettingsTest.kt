package com.renvotro.radio

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    @Test fun logoutGoesBackToSignIn() {
        signIn(1)
        launch()
        NotificationNavigation.submit(Routes.SETTINGS)
        waitForText("Новые подписчики")
        compose.onNodeWithText("Выйти").performClick()
        compose.onAllNodesWithText("Выйти").onLast().performClick()
        waitForText("Получить код")
    }
}
