/*
 * Keeps a newest-first JSON list of finished games in SharedPreferences. Record puts one entry at
 * the front and trims the list, and history reads it back.
 */
package com.renvotro.radio.feature.games.krokodil

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Mini-game history implemented with SharedPreferences (history in `krokodil`). */
object KrokodilStats {
    private const val PREFS = "krokodil"
    private const val KEY = "history"
    private const val LIMIT = 50

    fun record(context: Context, game: KrokodilGame) {
        // Games without a winner are not stored.
        if (!game.isFinished) { return }
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // If the stored JSON cannot be read, it is dropped and the list starts empty.
        val arr = try { JSONArray(prefs.getString(KEY, "[]")!!) } catch (e: Exception) { JSONArray() }
        val rec = JSONObject().apply {
            // An empty name is written when the winner id matches no team.
            put("winner", game.winner?.name ?: "")
            put("turns", game.turnsCount)
            put("teams", game.teams.size)
            put("at", System.currentTimeMillis())
        }
        val out = JSONArray().apply {
            put(rec)
            // At most LIMIT - 1 older entries follow the new one, so the list written back never
            // exceeds 50 items.
            for (i in 0 until minOf(arr.length(), LIMIT - 1)) { put(arr.get(i)) }
        }
        prefs.edit().putString(KEY, out.toString()).apply()
    }

    fun history(context: Context): JSONArray {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return try { JSONArray(prefs.getString(KEY, "[]")!!) } catch (e: Exception) { JSONArray() }
    }
}
