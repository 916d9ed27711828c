/*
 * Serializable winning side, written in JSON as lowercase "mafia" or "civilians".
 */
package com.renvotro.radio.feature.mafia

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MafiaWinner { @SerialName("mafia") MAFIA, @SerialName("civilians") CIVILIANS }
