package com.renvotro.radio.feature.push

import com.google.firebase.messaging.FirebaseMessaging
import com.renvotro.radio.core.auth.TokenStore
import com.renvotro.radio.core.network.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Owns the "don't ask push on first launch" heuristic, the FCM token register,
 * and the per-type notification toggles. Pure data/orchestration — no Compose.
 */
object PushManager {

    /**
     * init must run before any other call, or this lateinit access throws.
     */
    private lateinit var store: TokenStore
    /**
     * SupervisorJob keeps one failed network send from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** true once enough user actions were counted and the user has not been asked yet. */
    private val _shouldAsk = MutableStateFlow(false)
    val shouldAsk: StateFlow<Boolean> = _shouldAsk

    private const val KEY_ASKED = "rt.pushAsked"
    private const val KEY_COUNTER = "rt.actionCounter"
    private const val KEY_FCM = "rt_secure_prefs.fcm"
    private const val ASK_THRESHOLD = 3

    /** All toggleable notification keys backed by ON/OFF. */
    val settingKeys = listOf(
        "new_followers", "ad_replies", "ad_approved",
        "community_posts", "messages", "game_invites",
    )

    fun init(tokenStore: TokenStore) {
        store = tokenStore
    }

    /** Counts a user action; flips [shouldAsk] once the threshold is hit, unless already asked. */
    fun registerUserAction() {
        if (store.getBool(KEY_ASKED)) return
        val next = store.getInt(KEY_COUNTER) + 1
        store.setInt(KEY_COUNTER, next)
        // With threshold 3, the third counted action sets shouldAsk; later actions keep it true.
        if (next >= ASK_THRESHOLD) _shouldAsk.value = true
    }

    /** Records the outcome of the permission request. */
    fun onPermissionResult(granted: Boolean) {
        // Marked as asked even when denied, so the prompt is never offered again.
        store.setBool(KEY_ASKED, true)
        _shouldAsk.value = false
        if (granted) registerToken()
    }

    /** Fetch the current FCM token and register it with the backend. */
    fun registerToken() {
        runCatching {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> sendToken(token) }
        }
    }

    /** Sends the token to the backend unless it was already stored. */
    fun sendToken(token: String) {
        // Stored before the request completes, so a repeat call meanwhile is deduped; a failed send
        // clears it, so the next call for the same token tries again.
        if (token == store.getString(KEY_FCM)) return // dedupe
        store.setString(KEY_FCM, token)
        scope.launch { apiCall { pushService.sendDeviceToken(DeviceTokenBody(token)) }.onFailure { store.setString(KEY_FCM, null) } }
    }

    /** Local mirror of the notification toggles. */
    fun settings(): Map<String, Boolean> =
        settingKeys.associateWith { store.getBool("notify.$it", true) }

    fun setSetting(key: String, value: Boolean) {
        store.setBool("notify.$key", value)
        // Sends the full toggle map, read after the local write.
        scope.launch { apiCall { pushService.updateSettings(settings()) } }
    }
}
