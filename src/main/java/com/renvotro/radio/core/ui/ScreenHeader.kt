/*
 * Draws a screen's top bar whose back button pops the given NavController's back stack, in the Rt
 * palette's primary text colour. The row pads itself below the status bar, so callers can place it
 * at the top edge without adding inset padding.
 */
package com.renvotro.radio.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt

// Back button at the start, the title filling the remaining width,
// an optional action at the end.
@Composable
fun ScreenHeader(title: String, nav: NavController, trailing: (@Composable () -> Unit)? = null) {
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 6.dp, bottom = 6.dp, start = 4.dp, end = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, null, tint = Rt.textPrimary)
        }
        // Weight 1 gives the title all the width the button and trailing content leave free, which
        // pushes trailing to the end even though the row uses Arrangement.Start.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = Rt.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold,
        )
        trailing?.invoke()
    }
}
