/*
 * Serializable body pairing phone and code strings; both are required, since neither has a
 * default.
 */
package com.renvotro.radio.feature.auth

import kotlinx.serialization.Serializable

@Serializable
data class VerifyBody(val phone: String, val code: String)
