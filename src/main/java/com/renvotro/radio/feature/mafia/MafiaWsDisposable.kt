/*
 * Compose disposal result that calls disconnect on the held MafiaWsManager once the effect is
 * disposed.
 */
package com.renvotro.radio.feature.mafia

import androidx.compose.runtime.DisposableEffectResult

internal class MafiaWsDisposable(private val manager: MafiaWsManager) : DisposableEffectResult {
    override fun dispose() {
        manager.disconnect()
    }
}
