/*
 * Serializable pair of access and refresh tokens; both fields are required when decoding.
 */
package com.renvotro.radio.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenPair(val accessToken: String, val refreshToken: String)
