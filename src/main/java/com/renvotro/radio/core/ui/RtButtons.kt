/*
 * Two app-styled wrappers over Material Button and OutlinedButton. Both use 12 dp rounded corners
 * and a text-only label, and pass modifier and enabled through unchanged.
 */
package com.renvotro.radio.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvotro.radio.core.theme.Rt

/** Filled accent button, the main action of a screen. */
@Composable
fun RtPrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The disabled state switches to the card fill and secondary text, so a button turned off
    // while loading looks inactive.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Rt.accent, contentColor = Rt.textOnAccent,
            disabledContainerColor = Rt.card, disabledContentColor = Rt.textSecondary,
        ),
    ) { Text(text) }
}

/** Outlined button for secondary actions. */
@Composable
fun RtOutlineButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The border is a fixed BorderStroke that the button does not tint, so its colour is picked
    // here from enabled: accent when enabled, Rt.border when not.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, if (enabled) Rt.accent else Rt.border),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Rt.accentSoft, disabledContentColor = Rt.textSecondary),
    ) { Text(text) }
}
