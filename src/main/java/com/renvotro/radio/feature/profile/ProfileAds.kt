/*
 * Draws the ads part of a profile screen: each ad as a tappable square cell, and a footer that
 * shows the loading or empty state and also drives paging through ProfileViewModel. The footer
 * depends on ProfileUiState.ads growing after each loaded page, so that its effect runs again.
 */
package com.renvotro.radio.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.sectionCard
import com.renvotro.radio.feature.ads.Ad
import com.renvotro.radio.navigation.Routes

/** One cell of the profile's ads grid: first photo, title and price; a tap opens the ad. */
@Composable
fun ProfileAdItem(ad: Ad, nav: NavController) {
    // The whole card is the tap target, and it navigates by the ad's id alone.
    Column(sectionCard(Rt.surface).clickable { nav.navigate(Routes.adDetail(ad.id)) }) {
        // aspectRatio(1f) together with Crop keeps every cell square whatever the photo's shape,
        // so the cells of a grid row line up.
        AsyncImage(
            model = ad.photos.firstOrNull(), contentDescription = null,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Rt.card),
            contentScale = ContentScale.Crop,
        )
        Text(ad.title, color = Rt.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 6.dp))
        Text(ad.priceDisplay, color = Rt.accentSoft, fontSize = 13.sp, modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp))
    }
}

/** Grid footer: asks for the next page of ads once per loaded page while more remain. */
@Composable
fun AdsFooter(st: ProfileUiState, vm: ProfileViewModel) {
    if (st.hasMore) {
        // The effect is keyed on the ad count. When a page lands, the count changes and the effect
        // runs again to ask for the next page. If a load adds nothing while hasMore stays true,
        // the footer asks for nothing more while it stays on screen.
        LaunchedEffect(st.ads.size) { vm.loadMoreAds() }
        Text("Загрузка…", color = Rt.textSecondary, modifier = Modifier.padding(12.dp))
    } else if (st.ads.isEmpty()) {
        // A list that has ended with ads in it shows no footer at all.
        Text("Объявлений пока нет", color = Rt.textSecondary, modifier = Modifier.padding(12.dp))
    }
}
