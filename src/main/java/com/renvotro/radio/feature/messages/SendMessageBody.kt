/*
 * Serializable request body that carries only a message's text.
 */
package com.renvotro.radio.feature.messages

import kotlinx.serialization.Serializable

@Serializable data class SendMessageBody(val text: String)
