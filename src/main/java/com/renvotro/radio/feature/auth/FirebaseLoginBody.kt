package com.renvotro.radio.feature.auth

import kotlinx.serialization.Serializable

// Тело запроса: только idToken и флаг согласия (opt-in).
@Serializable
data class FirebaseLoginBody(val idToken: String, val openToMeet: Boolean = false)
