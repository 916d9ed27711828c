/*
 * Shared UI helpers: Msg exposes one SnackbarHostState for the whole app, sectionCard builds a
 * rounded card modifier, and NumFmt formats ratings.
 */
package com.renvotro.radio.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.Locale

/** App-wide snackbar; MainActivity's scaffold hosts [host]. */
object Msg {
    val host = SnackbarHostState()

    /**
     * Suspends until the snackbar is dismissed; SnackbarHostState shows one at a time, so calls
     * made meanwhile wait their turn.
     */
    suspend fun show(text: String) { host.showSnackbar(text) }
}

/** Full-width rounded card filled with [color]. */
fun sectionCard(color: Color): Modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(color)

/**
 * Locale.US keeps a dot as the decimal separator whatever the device locale, so a rating never
 * shows as "4,7".
 */
object NumFmt {
    /** One decimal, e.g. 4.0 gives "4.0" and 4.666 gives "4.7". */
    fun rating(x: Double): String = String.format(Locale.US, "%.1f", x)
}
