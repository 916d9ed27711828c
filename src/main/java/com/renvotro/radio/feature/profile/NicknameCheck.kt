/*
 * Serializable reply to checkNickname saying whether the nickname is available.
 */
package com.renvotro.radio.feature.profile

import kotlinx.serialization.Serializable

@Serializable
data class NicknameCheck(val available: Boolean)
