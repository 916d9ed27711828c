package com.renvotro.radio.feature.auth

import kotlinx.serialization.Serializable

// Body chỉ gửi idToken + cờ opt-in.
@Serializable
data class FirebaseLoginBody(val idToken: String, val openToMeet: Boolean = false)
