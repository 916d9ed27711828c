/*
 * Shows the events tab: a row of type filter chips above the event list, both driven by the state
 * flow of EventsViewModel. A chip tap calls selectType, and each row's button calls attend with
 * that event. The view model owns loading, errors and the current type, and the screen only
 * renders whichever state it last emitted.
 */
package com.renvotro.radio.feature.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.EmptyBox
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.rtChipColors

/** Events tab: type chips and the list, each event with its attendee count and "Пойду". */
@Composable
fun EventsScreen(vm: EventsViewModel = viewModel()) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started lifecycle
    // state, so the UI only follows emissions while visible.
    val state by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one chip per EventType entry, and a chip is highlighted only when it equals
            // state.type.
            items(EventType.entries) { type ->
                FilterChip(
                    selected = state.type == type,
                    onClick = { vm.selectType(type) },
                    label = { Text(type.title) },
                    leadingIcon = { Icon(type.icon, null, Modifier.size(16.dp)) },
                    colors = rtChipColors(),
                )
            }
        }
        when {
            // The spinner replaces the list only when there is nothing to show yet, so a reload
            // that keeps old events leaves them on screen.
            state.loading && state.events.isEmpty() -> LoadingBox()
            // An error outranks the list even when events are loaded, and the retry button calls
            // vm.load.
            state.error != null -> ErrorBox(state.error!!, vm::load)
            state.events.isEmpty() -> EmptyBox(text = "Событий пока нет")
            else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id lets Compose keep each row's state when the list is reordered or
                // reloaded.
                items(state.events, key = { it.id }) { e ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rt.surface).padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(e.title, color = Rt.textPrimary, fontWeight = FontWeight.Bold)
                            // listOfNotNull skips a missing venue or start time. An ISO-style
                            // value such as yyyy-MM-ddTHH:mm:ss is cut to 16 characters and its T
                            // replaced, giving yyyy-MM-dd HH:mm.
                            listOfNotNull(e.venue, e.startsAt?.take(16)?.replace('T', ' ')).forEach {
                                Text(it, color = Rt.textSecondary, fontSize = 13.sp)
                            }
                            Text("Идут: ${e.attendees}", color = Rt.accentSoft, fontSize = 13.sp)
                        }
                        // Passes the whole event to attend, and the view model decides how the
                        // count in the line above changes.
                        RtOutlineButton("Пойду", { vm.attend(e) })
                    }
                }
            }
        }
    }
}
