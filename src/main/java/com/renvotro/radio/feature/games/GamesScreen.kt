/*
 * Shows a scrollable games hub: a row of the user's statistics, then one card per game that opens
 * that game's route. GamesScreen keeps stats in remembered state, which starts as GameStats() and
 * is replaced once a LaunchedEffect loads the user profile through apiCall. Writing to that state
 * recomposes the stat tiles. The Mafia and chess cards are built inline, the other four go through
 * PlayableCard, and StatTile draws each statistic. Navigation happens only when a card is clicked,
 * through the NavController the caller passes in.
 */
package com.renvotro.radio.feature.games

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.renvotro.radio.R
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.feature.profile.GameStats
import com.renvotro.radio.navigation.Routes

@Composable
fun GamesScreen(nav: NavController) {
    // Starting from GameStats() lets the tiles render before the profile arrives. remember keeps
    // the value across recompositions, but not after the screen leaves the composition.
    var stats by remember { mutableStateOf(GameStats()) }
    // Keyed on Unit, so the request runs once when the screen enters the composition, not on every
    // recomposition. Only the success branch writes stats, so a failed call leaves the default
    // values on screen. The effect's coroutine is cancelled if the screen leaves the composition.
    LaunchedEffect(Unit) { apiCall { loadUserProfile() }.onSuccess { stats = it.gameStats } }

    // verticalScroll comes before padding, so the 16dp inset scrolls along with the content.
    // spacedBy puts 12dp between consecutive children.
    Column(
        Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader("Игры", nav)

        Text("Ваша статистика", color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Each tile receives weight(1f), so the three split the row's width equally after the two
        // 10dp gaps.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StatTile(Icons.Filled.EmojiEvents, stats.wordsWins.toString(), "Победы", Modifier.weight(1f))
            StatTile(Icons.Filled.Psychology, stats.quizRating.toString(), "Рейтинг", Modifier.weight(1f))
            // A rank of zero or below shows a dash instead of a number: cityRank 3 renders "#3",
            // and cityRank 0 renders "—".
            StatTile(
                Icons.Filled.LocationCity,
                if (stats.cityRank > 0) "#${stats.cityRank}" else "—",
                "Город", Modifier.weight(1f),
            )
        }

        Text("Игры города", color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp))

        // clip comes before background so the fill gets rounded corners. clickable comes before
        // padding so the whole card, 14dp inset included, is tappable and the ripple stays inside
        // the rounded shape.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .background(Rt.surface).clickable { nav.navigate(Routes.MAFIA) }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painter = painterResource(R.drawable.ic_mafia_game), contentDescription = "Мафия",
                modifier = Modifier.size(48.dp))
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text("Мафия", color = Rt.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Онлайн-стол с соседями: роли, ночь, голосование",
                    color = Rt.textSecondary, fontSize = 13.sp)
            }
            // This "play" label is styled Text, not a button. Taps on it are handled by the
            // enclosing row's clickable.
            Text("Играть", color = Color.White, fontSize = 11.sp,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Rt.accent)
                    .padding(horizontal = 10.dp, vertical = 4.dp))
        }

        // Built like the Mafia card, except it uses a 40dp tinted vector icon instead of a 48dp
        // drawable. The icon has a null contentDescription, so accessibility services skip it and
        // read only the texts.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .background(Rt.surface).clickable { nav.navigate(Routes.CHESS) }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.SportsEsports, null, tint = Rt.accentSoft,
                modifier = Modifier.size(40.dp))
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text("Шахматы", color = Rt.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Сыграй с ботом прямо сейчас",
                    color = Rt.textSecondary, fontSize = 13.sp)
            }
            Text("Играть", color = Color.White, fontSize = 11.sp,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Rt.accent)
                    .padding(horizontal = 10.dp, vertical = 4.dp))
        }

        // The remaining four games share PlayableCard. Each trailing lambda becomes that card's
        // onClick and navigates to its own route.
        PlayableCard(R.drawable.ic_game_quiz, "Викторина",
            "Вопросы про Карабалту и Кыргызстан") { nav.navigate(Routes.QUIZ) }
        PlayableCard(R.drawable.ic_game_cities, "Города",
            "Классическая игра в города против бота") { nav.navigate(Routes.CITIES) }
        PlayableCard(R.drawable.ic_game_words, "Слова",
            "Составляй слова из букв за 90 секунд") { nav.navigate(Routes.WORDS) }
        PlayableCard(R.drawable.ic_game_krokodil, "Крокодил",
            "Показывай, объясняй, рисуй — командами за одним столом") { nav.navigate(Routes.KROKODIL) }
    }
}

/**
 * Uses the same layout and modifier order as the inline Mafia card. icon is a drawable resource id
 * passed to painterResource, and title also serves as the image's contentDescription.
 */
@Composable
private fun PlayableCard(icon: Int, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Rt.surface).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painter = painterResource(icon), contentDescription = title,
            modifier = Modifier.size(48.dp))
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(title, color = Rt.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Rt.textSecondary, fontSize = 13.sp)
        }
        Text("Играть", color = Color.White, fontSize = 11.sp,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Rt.accent)
                .padding(horizontal = 10.dp, vertical = 4.dp))
    }
}

/**
 * The caller's modifier is applied first, so the weight it carries sizes the tile inside the
 * parent Row before clipping, background and padding are added.
 */
@Composable
private fun StatTile(icon: ImageVector, value: String, caption: String, modifier: Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).background(Rt.surface).padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null because the caption text below already gives the tile its
        // meaning.
        Icon(icon, null, tint = Rt.accentSoft, modifier = Modifier.size(24.dp))
        Text(value, color = Rt.accentSoft, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(caption, color = Rt.textSecondary, fontSize = 11.sp)
    }
}
