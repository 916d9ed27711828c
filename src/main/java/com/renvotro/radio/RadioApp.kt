/*
 * Builds one TokenStore over the application context and gives it first to AuthManager and then to
 * PushManager, so both read and write the same preferences file.
 */
package com.renvotro.radio

import android.app.Application
import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.auth.TokenStore
import com.renvotro.radio.feature.push.PushManager

/** The program's start in every process: the session and push state are ready before any activity or service runs. */
class RadioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val store = TokenStore(this)
        AuthManager.init(store)
        PushManager.init(store)
    }
}
