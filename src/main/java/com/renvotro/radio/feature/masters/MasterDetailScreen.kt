/*
 * Shows one master's details and reviews, and lets the user post a review. The composable keeps
 * three state holders: the master, the reviews and a dialog flag. reload fills the first two from
 * the network whenever masterId changes, and LoadingBox shows until a master arrives. Submitting
 * the review dialog closes it and hands the rating and text to submitReview along with the same
 * holders.
 */
package com.renvotro.radio.feature.masters

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.Msg
import com.renvotro.radio.core.ui.NumFmt
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.ui.sectionCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MasterDetailScreen(nav: NavController, masterId: Int) {
    // These holders are remembered without a key, so they survive recomposition; reload and
    // submitReview get them as MutableState and write their results into them.
    val master = remember { mutableStateOf<Master?>(null) }
    val reviews = remember { mutableStateOf<List<MasterReview>>(emptyList()) }
    val showReviewDialog = remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on masterId, the effect runs on first composition and again whenever the id changes;
    // reload launches on the remembered scope and returns at once.
    LaunchedEffect(masterId) { reload(scope, masterId, master, reviews) }

    // Copied into a local so the null check can smart-cast.
    val m = master.value
    // Returning here also skips the dialog block, so the dialog cannot show until a master has
    // loaded.
    if (m == null) { LoadingBox(); return }

    Column(Modifier.fillMaxSize()) {
        ScreenHeader(m.name, nav)
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The detail block receives the dialog flag; in the code shown the flag starts false
            // and is only ever reset, so opening the dialog depends on that block setting it.
            item { with(MasterDetailItem(m, ctx, showReviewDialog)) { invoke() } }
            // Review ids serve as lazy-list keys, so they must be unique within the list, because
            // LazyColumn rejects duplicate keys.
            items(reviews.value, key = { it.id }) { r ->
                Column(sectionCard(Rt.surface).padding(12.dp)) {
                    Text("★ ${NumFmt.rating(r.rating)}")
                    // A review with empty text shows only its rating line.
                    if (r.text.isNotEmpty()) Text(r.text)
                }
            }
        }
    }

    if (showReviewDialog.value) {
        ReviewDialog(
            onDismiss = { showReviewDialog.value = false },
            onSubmit = { rating, text ->
                showReviewDialog.value = false
                scope.launch {
                    // Both the master and the reviews are reloaded, so the list and the header
                    // rating reflect the new review.
                    submitReview(masterId, rating, text, scope, master, reviews)
                        .onFailure { Msg.show("Ошибка: ${it.rtMessage()}") }
                }
            },
        )
    }
}

/** Loads the master, then its reviews. A failure in either keeps the previous value, so the screen can stay on LoadingBox. */
internal fun reload(scope: CoroutineScope, masterId: Int, master: MutableState<Master?>, reviews: MutableState<List<MasterReview>>) {
    scope.launch {
        // Both calls run one after the other in the same coroutine, so reviews are requested only
        // after the detail call finishes, whatever its outcome.
        apiCall { mastersService.detail(masterId) }.onSuccess { master.value = it }
        apiCall { loadMasterReviews(masterId) }.onSuccess { reviews.value = it.items }
    }
}

@Composable
private fun ReviewDialog(onDismiss: () -> Unit, onSubmit: (Int, String) -> Unit) {
    // Rating starts at 5 and changes only by tapping a star, so it stays within 1..5; the text may
    // be submitted empty.
    var rating by remember { mutableIntStateOf(5) }
    var text by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSubmit(rating, text) }) { Text("Отправить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Отзыв") },
        text = {
            Column {
                // Star i is filled when i is at most the rating: with rating 3, stars 1–3 are
                // filled and 4–5 outlined, and tapping star 4 sets the rating to 4.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    (1..5).forEach { i ->
                        Icon(
                            imageVector = if (i <= rating) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "$i",
                            tint = Rt.accentSoft,
                            modifier = Modifier
                                .size(30.dp)
                                .clickable { rating = i }
                        )
                    }
                }
                // This state lives inside the dialog, which leaves composition when closed, so
                // reopening it starts again from rating 5 and empty text.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    placeholder = { Text("Отзыв") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )
            }
        },
        containerColor = Rt.surface,
    )
}
