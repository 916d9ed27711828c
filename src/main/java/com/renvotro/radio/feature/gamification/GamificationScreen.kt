/*
 * Shows the user's coin balance, level and daily streak, a reward shop, an invite-sharing button
 * and a store-review bonus, all backed by gamificationService. On first composition, reload
 * fetches the user's state and referral info into local Compose state. A purchase replaces the
 * whole state with the server's reply. The review bonus instead triggers a fresh reload. Every
 * network call runs in the composition's coroutine scope, so it is cancelled when the screen
 * leaves composition. The latest status message is kept in snack and drawn under the other
 * content.
 */
package com.renvotro.radio.feature.gamification

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.ApiError
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import kotlinx.coroutines.launch

@Composable
fun GamificationScreen(nav: NavController) {
    // Until the first me() call succeeds, the screen renders the defaults of GamificationState().
    // A failed load is dropped silently and leaves those values in place.
    var st by remember { mutableStateOf(GamificationState()) }
    var referrals by remember { mutableStateOf<ReferralsInfo?>(null) }
    var snack by remember { mutableStateOf<String?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both requests run one after the other in a single coroutine, so referrals() starts only once
    // me() has finished. A failure of the first does not skip the second, because each result is
    // handled on its own.
    fun reload() = scope.launch {
        apiCall { gamificationService.me() }.onSuccess { st = it }
        apiCall { gamificationService.referrals() }.onSuccess { referrals = it }
    }
    // The Unit key runs the load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader("KB-монеты", nav)

        // Баланс и уровень
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rt.surface).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(levelTitle(st.level), color = Rt.accentSoft, fontWeight = FontWeight.Bold)
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Paid, null, tint = Rt.accentSoft, modifier = Modifier.size(30.dp))
                Text("${st.coins}", color = Rt.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.Black)
            }
            // Any streak of zero or below shows the daily-visit prompt instead of a day count.
            if (st.streakDays > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.LocalFireDepartment, null, tint = Rt.accentSoft, modifier = Modifier.size(16.dp))
                    Text("${st.streakDays} дней подряд", color = Rt.textSecondary)
                }
            } else {
                Text("Заходи каждый день за монетами", color = Rt.textSecondary)
            }
        }

        // Магазин
        Text("Магазин наград", color = Rt.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Renders one row per ShopReward constant, in declaration order; title, icon, cost and key
        // all come from the enum.
        ShopReward.entries.forEach { r ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(Rt.surface).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(r.icon, null, tint = Rt.accentSoft, modifier = Modifier.size(26.dp))
                Text(r.title, color = Rt.textPrimary, fontSize = 14.sp,
                    modifier = Modifier.weight(1f).padding(start = 12.dp))
                // The button label is the enum's cost, while the server decides the actual charge.
                // On success, the returned state replaces st, so the balance shown is the server's
                // rather than a local subtraction. Each tap launches its own request, so quick
                // repeated taps send several purchases.
                RtOutlineButton("${r.cost}", {
                    scope.launch {
                        apiCall { gamificationService.reward(RewardBody(r.key)) }
                            .onSuccess { st = it; snack = "Куплено: ${r.title}" }
                            // The server refuses a purchase over the balance with 400; any other
                            // failure shows its own cause.
                            .onFailure { snack = if ((it as? ApiError.Server)?.status == 400) "Недостаточно монет" else it.rtMessage() }
                    }
                })
            }
        }

        // Рефералы
        RtPrimaryButton("Пригласить друзей", {
            // While referrals is unloaded or its link is null, the tap does nothing.
            referrals?.link?.let { link ->
                ctx.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "Заходи в Pro-KB — всё о Карабалте! Регистрируйся: $link",
                            )
                        },
                        "Пригласить",
                    )
                )
            }
        }, Modifier.fillMaxWidth())

        // Оценка в сторах (+150)
        RtPrimaryButton("Оценить приложение (+150)", {
            scope.launch {
                val res = apiCall { gamificationService.reviewBonus() }
                if (res.isSuccess) {
                    snack = "Спасибо! +150 монет"
                    // The balance is refreshed through a full reload rather than from the bonus
                    // response.
                    reload()
                }
                // This runs whether or not the bonus call succeeded. runCatching drops the
                // exception thrown when no app handles the market: scheme, so the tap never
                // crashes the screen.
                runCatching {
                    ctx.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvotro.radio"))
                    )
                }
            }
        }, Modifier.fillMaxWidth())
        // snack is never cleared, so only the most recent message stays visible until another
        // action replaces it.
        snack?.let { Text(it, color = Rt.accentSoft) }
    }
}
