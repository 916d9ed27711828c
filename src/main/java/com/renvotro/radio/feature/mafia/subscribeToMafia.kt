/*
 * Wraps the subscribe request in apiCall and sets the state to true only on success; a failure
 * leaves it unchanged.
 */
package com.renvotro.radio.feature.mafia

import androidx.compose.runtime.MutableState

import com.renvotro.radio.core.network.apiCall

internal suspend fun subscribeToMafia(state: MutableState<Boolean>) {
    val result = apiCall { mafiaService.subscribe() }
    if (result.isSuccess) state.value = true
}
