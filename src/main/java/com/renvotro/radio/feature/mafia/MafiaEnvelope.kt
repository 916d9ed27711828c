/*
 * Serializable wrapper pairing an event name with an optional game state; missing fields take
 * defaults.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.Serializable

@Serializable
data class MafiaEnvelope(val event: String = "", val state: MafiaGameState? = null)
