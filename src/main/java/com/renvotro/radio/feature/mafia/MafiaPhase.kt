/*
 * Lists the game phases, each serialized under its lowercase snake_case name rather than the
 * Kotlin constant name.
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MafiaPhase {
    @SerialName("lobby") LOBBY,
    @SerialName("role_reveal") ROLE_REVEAL,
    @SerialName("night") NIGHT,
    @SerialName("voting") VOTING,
    @SerialName("day") DAY,
    @SerialName("result") RESULT
}
