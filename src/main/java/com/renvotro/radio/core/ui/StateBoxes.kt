/*
 * Full-area placeholders that screens show in place of a list: a spinner while loading, an error
 * text with a retry button, and an empty-list note. Each applies the caller's modifier first and
 * then fills the size it is given, so inside a Column it takes the space left below the earlier
 * items.
 */
package com.renvotro.radio.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvotro.radio.core.theme.Rt

/** Full-area spinner shown while the first data loads. */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Rt.accent)
    }
}

/** Full-area error message with a retry button. */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // spacedBy with CenterVertically keeps 12 dp between the text and the button and centres the
    // pair vertically.
    Column(
        modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = Rt.textSecondary, textAlign = TextAlign.Center)
        // The retry callback goes to the outlined button unchanged; the label is fixed.
        RtOutlineButton("Повторить", onRetry)
    }
}

/** Full-area note for an empty list. */
@Composable
fun EmptyBox(text: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, color = Rt.textSecondary, textAlign = TextAlign.Center)
    }
}
