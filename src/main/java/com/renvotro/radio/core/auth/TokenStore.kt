/*
 * A thin wrapper over one private SharedPreferences file. Each getter reads straight from it, and
 * each setter makes its own edit with apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.renvotro.radio.core.auth

import android.content.Context

/** Key-value storage of the session tokens and the app's small flags, in one SharedPreferences file. */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("rt_secure_prefs", Context.MODE_PRIVATE)

    fun getBool(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)
    fun setBool(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)
    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getString(key: String): String? = prefs.getString(key, null)
    /**
     * A null value removes the key, so getString returns null for it again.
     */
    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
