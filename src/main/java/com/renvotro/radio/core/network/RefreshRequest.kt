package com.renvotro.radio.core.network

import kotlinx.serialization.Serializable

/** Request body carrying the refresh token. */
@Serializable
data class RefreshRequest(val refreshToken: String)
