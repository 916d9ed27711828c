/*
 * Keeps a saved flag for each call site: the first run of the effect only sets it, and every later
 * run calls the action.
 */
package com.renvotro.radio.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

/**
 * Runs [action] each time the screen is entered again, e.g. back from a screen opened above it, but not
 * on its first entry, where its view model has just started loading.
 */
@Composable
fun OnReturn(action: () -> Unit) {
    // rememberSaveable keeps the flag while the screen stays on the back stack and across activity
    // recreation, so recreation also counts as a return.
    var entered by rememberSaveable { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once each time the caller enters composition.
    LaunchedEffect(Unit) { if (entered) action() else entered = true }
}
