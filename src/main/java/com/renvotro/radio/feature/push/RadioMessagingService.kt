/*
 * Handles FCM events by handing each new token to PushManager and turning each incoming message
 * into a local notification. onMessageReceived gets the route from the message data through
 * NotificationNavigation and falls back to a fixed title and empty text. showNotification then
 * ensures the channel, wraps a MainActivity intent carrying the route, and posts the notification.
 */
package com.renvotro.radio.feature.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvotro.radio.MainActivity
import com.renvotro.radio.R

/** Принимает push FCM, показывает уведомление, по тапу ведёт в нужный раздел. */
class RadioMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) { PushManager.sendToken(token) }

    override fun onMessageReceived(message: RemoteMessage) {
        val route = NotificationNavigation.routeFor(message.data)
        val title = message.notification?.title ?: "ТАТИНА"
        val text = message.notification?.body ?: ""
        showNotification(title, text, route)
    }

    private fun showNotification(title: String, text: String, route: String?) {
        val channelId = "rt_general"
        val nm = getSystemService(NotificationManager::class.java)
        // Channels exist only from API 26; creating one again with the same id does not duplicate
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm?.createNotificationChannel(
                NotificationChannel(channelId, "Уведомления", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("route", route)
        }
        // The request code is the route's hash, so different routes keep separate pending intents.
        // FLAG_UPDATE_CURRENT lets a later message for the same route replace the extra, and a
        // null route uses code 0.
        val pending = PendingIntent.getActivity(
            this, route?.hashCode() ?: 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // Truncating the current millis to Int gives each notification its own id, so none replace
        // each other; runCatching discards any exception from notify.
        runCatching {
            NotificationManagerCompat.from(this)
                .notify(System.currentTimeMillis().toInt(), notification)
        }
    }
}
