/*
 * Immutable login screen state, with defaults for a fresh Phone step.
 */
package com.renvotro.radio.feature.auth

data class AuthUiState(
    val step: AuthStep = AuthStep.Phone,
    val phone: String = "",
    val code: String = "",
    val loading: Boolean = false,
    val error: String? = null
)
