/*
 * Renders a scrollable settings screen with one switch per push-notification key, then logout and
 * account-deletion rows that each open a confirmation dialog. Switch state lives in a local state
 * map seeded once from PushManager, and every toggle writes to that map and to PushManager
 * together. Deletion raises a deleting flag that locks both account rows, then calls the profile
 * service in a coroutine. Success logs out; failure clears the flag and sets an error message.
 * Every dialog is driven by a boolean or nullable state, so it appears or disappears on
 * recomposition.
 */
package com.renvotro.radio.feature.push

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.feature.profile.profileService
import kotlinx.coroutines.launch

/**
 * Display names per setting key; a key missing here is shown as its raw key string.
 */
private val LABELS = mapOf(
    "new_followers" to "Новые подписчики",
    "ad_replies" to "Ответы на объявления",
    "ad_approved" to "Объявление одобрено",
    "community_posts" to "Посты в сообществах",
    "messages" to "Сообщения",
    "game_invites" to "Приглашения в игры",
)

/** SettingsScreen — управление уведомлениями + logout + delete. */
@Composable
fun SettingsScreen(nav: NavController) {
    // Values are copied into the map once by remember, so changes made to PushManager elsewhere
    // are not picked up while this screen stays composed.
    val settings = remember { mutableStateMapOf<String, Boolean>().apply { putAll(PushManager.settings()) } }
    val scope = rememberCoroutineScope()
    var showLogout by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }
    // True while the delete request is in flight; it disables both account rows and changes the
    // delete label.
    var deleting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        ScreenHeader("Настройки", nav)

        Text("Уведомления", color = Rt.textPrimary, modifier = Modifier.padding(bottom = 12.dp))
        // Row order follows PushManager.settingKeys, not LABELS, and only keys listed there get a
        // switch.
        for (key in PushManager.settingKeys) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Rt.surface)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the switch to the row's right edge.
                Text(
                    text = LABELS[key] ?: key,
                    color = Rt.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                // A key with no stored value shows as on, because of the `?: true` fallback.
                Switch(
                    checked = settings[key] ?: true,
                    onCheckedChange = { newVal ->
                        settings[key] = newVal
                        PushManager.setSetting(key, newVal)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Rt.textPrimary,
                        checkedTrackColor = Rt.accent,
                    ),
                )
            }
            // Adds an 8dp gap between rows.
            Spacer(Modifier.padding(top = 8.dp))
        }

        Text(
            "Аккаунт",
            color = Rt.textPrimary,
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
        )

        // The clip comes before background and clickable, so the fill and the click ripple both
        // follow the rounded shape. The clickable comes before padding, so the padded area is
        // tappable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Rt.surface)
                .clickable(enabled = !deleting) { showLogout = true }
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Выйти", color = Rt.textPrimary)
        }
        Spacer(Modifier.padding(top = 8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Rt.surface)
                .clickable(enabled = !deleting) { showDelete = true }
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                if (deleting) "Удаляем аккаунт…" else "Удалить аккаунт",
                color = Color(0xFFE4572E),
            )
        }
    }

    // The dialogs sit outside the Column and show as overlays whenever their flag is set.
    if (showLogout) {
        AlertDialog(
            onDismissRequest = { showLogout = false },
            title = { Text("Выйти из аккаунта?") },
            confirmButton = {
                TextButton(onClick = {
                    showLogout = false
                    AuthManager.logout()
                }) { Text("Выйти") }
            },
            dismissButton = {
                TextButton(onClick = { showLogout = false }) { Text("Отмена") }
            },
        )
    }

    // The confirm handler closes the dialog and sets deleting before it launches the request. This
    // locks the rows before the call starts.
    if (showDelete) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            title = { Text("Удалить аккаунт?") },
            text = {
                Text("Все ваши данные, подписки, бейджи и очки будут удалены без возможности восстановления. Это действие нельзя отменить.")
            },
            confirmButton = {
                TextButton(onClick = {
                    showDelete = false
                    deleting = true
                    scope.launch {
                        // The coroutine runs in the composition's scope and is cancelled if the
                        // screen leaves composition. Only success or failure is checked; failure
                        // details are not shown.
                        val res = apiCall { profileService.deleteAccount() }
                        if (res.isSuccess) {
                            // On success deleting is left true, so the rows stay locked until
                            // logout moves away from this screen.
                            AuthManager.logout()
                        } else {
                            // Resetting the flag re-enables both rows so the user can retry.
                            deleting = false
                            error = "Не удалось удалить аккаунт. Попробуйте снова."
                        }
                    }
                }) { Text("Удалить", color = Color(0xFFE4572E)) }
            },
            dismissButton = {
                TextButton(onClick = { showDelete = false }) { Text("Отмена") }
            },
        )
    }

    // Shows the error dialog while a message is set; both dismiss paths clear it.
    error?.let { msg ->
        AlertDialog(
            onDismissRequest = { error = null },
            title = { Text("Ошибка") },
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } },
        )
    }
}
