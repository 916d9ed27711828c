/*
 * Covers push handling. A data message must post a notification that opens the chat. The
 * permission prompt must become due after three user actions and stay off once answered. A new
 * device token must be sent to the server once per sign-in.
 */
package com.renvotro.radio

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.renvotro.radio.feature.push.PushManager
import com.renvotro.radio.feature.push.RadioMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    @Test fun newMessagePushOpensTheChatOnTap() {
        signIn(1)
        val service = Robolectric.setupService(RadioMessagingService::class.java)
        // A "new_message" push from user 2 is handed straight to the service, as if it came from
        // Firebase.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("type" to "new_message", "from_user_id" to "2")).build())
        val nm = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // The inner shadow yields the pending intent of the single posted notification; the outer
        // one reads the Intent it wraps.
        val tap = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        assertEquals("chat/2", tap.getStringExtra("route"))
        // Launching MainActivity with that intent must open the chat with user 2.
        ActivityScenario.launch<MainActivity>(tap).use { waitForText("Велосипед ещё продаётся") }
    }

    @Test fun permissionIsAskedAfterThreeActionsAndOnlyOnce() {
        PushManager.init(store)
        repeat(3) { PushManager.registerUserAction() }
        // The action counter is kept in the store under "rt.actionCounter".
        assertEquals(3, store.getInt("rt.actionCounter"))
        assertTrue(PushManager.shouldAsk.value)
        // Refusing the prompt must keep it from being due again, even after three more actions.
        PushManager.onPermissionResult(false)
        repeat(3) { PushManager.registerUserAction() }
        assertFalse(PushManager.shouldAsk.value)
    }

    @Test fun deviceTokenIsSentOnce() {
        val service = Robolectric.setupService(RadioMessagingService::class.java)
        // Refused before sign-in, so it is sent again once signed in.
        service.onNewToken("device-1")
        // Polls until that key reads null, then counts the refused posts so far as the baseline.
        until { store.getString("rt_secure_prefs.fcm") == null }
        val refused = server.log.count { it == "POST /api/users/device-token/" }
        signIn(3)
        service.onNewToken("device-1")
        // The same token is reported twice after sign-in.
        service.onNewToken("device-1")
        until { server.db.users[3]!!.deviceToken == "device-1" }
        // Gives any duplicate post time to arrive before the count is taken.
        Thread.sleep(300)
        assertEquals(refused + 1, server.log.count { it == "POST /api/users/device-token/" })
    }
}
