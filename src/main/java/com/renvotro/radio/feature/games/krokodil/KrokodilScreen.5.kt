package com.renvotro.radio.feature.games.krokodil

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton

// Result view: the winner, the turn count and the ranked team list,
// with the play-again and exit buttons.
@Composable
private fun KrokodilResult(game: KrokodilGame, onAgain: () -> Unit, onExit: () -> Unit) {
    // Scrollable so a long team list still reaches the buttons on short screens.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Победа!", color = Rt.accentSoft, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // winner may be null; the name then falls back to a dash and the color to Rt.textPrimary.
        val w = game.winner
        Text(
            "Победила команда «${w?.name ?: "—"}»",
            color = game.winner?.color ?: Rt.textPrimary,
            fontSize = 24.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text("Ходов сыграно: ${game.turnsCount}", color = Rt.textSecondary, fontSize = 14.sp)

        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Rt.surface).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Highest position ranks first. The sort is stable, so tied teams keep their order in
            // game.teams, yet still get distinct rank numbers from the index.
            game.teams.sortedByDescending { it.position }.forEachIndexed { i, t ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("${i + 1}.", color = Rt.textSecondary, fontSize = 15.sp, modifier = Modifier.padding(end = 8.dp))
                    // The weight lets a long name wrap within the leftover width, so the score
                    // column stays visible.
                    Text(t.name, color = t.color, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    // Progress as position over the finish cell, e.g. a team on cell 27 of a
                    // 30-cell track shows "27/30".
                    Text("${t.position}/${game.finishIndex}", color = Rt.textSecondary, fontSize = 12.sp)
                }
            }
        }

        RtPrimaryButton("Сыграть ещё", onAgain, Modifier.fillMaxWidth().padding(top = 12.dp))
        RtOutlineButton("Выйти", onExit, Modifier.fillMaxWidth())
    }
}
