/*
 * Shows a single ad fetched by id, switching between an error box with retry, a loading box and
 * the ad's content. The ad and error live in Compose state set by one keyed effect, and retry
 * works by bumping a counter that restarts that effect. The content shows a horizontal strip of
 * photos, then the title, price, optional district, description and a call button. Each photo
 * loads on its own through loadPhoto, which wraps a Coil request in produceState.
 */
package com.renvotro.radio.feature.ads

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.navigation.NavController
import coil.imageLoader
import coil.request.ImageRequest
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.RtPrimaryButton

@Composable
fun AdDetailScreen(nav: NavController, adId: Int) {
    // A null ad with no error means the request is still running, so the loading box shows.
    var ad by remember { mutableStateOf<Ad?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val ctx = LocalContext.current

    // The attempt counter carries no data; retry only changes it so the effect runs again.
    var attempt by remember { mutableIntStateOf(0) }
    // Keyed on adId and the attempt, so a new id or a retry cancels the running request and starts
    // another.
    LaunchedEffect(adId, attempt) {
        // A success stores the ad, which switches rendering to the content branch; a failure
        // stores the message that rtMessage builds from the error.
        apiCall { adsService.detail(adId) }
            .onSuccess { ad = it }
            .onFailure { error = it.rtMessage() }
    }

    when {
        // Error is checked before ad, so a failure shows even while ad is null; clearing it lets
        // the screen fall back to loading while the restarted request runs.
        error != null -> ErrorBox(message = error!!, onRetry = { error = null; attempt++ })
        ad == null -> LoadingBox()
        else -> {
            // Copying to a local avoids repeated non-null assertions inside the layout lambdas.
            val a = ad!!
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (a.photos.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each photo item requests its own bitmap and draws nothing until it
                        // arrives, or at all if loading fails.
                        items(a.photos) { p ->
                            val bmp = loadPhoto(p, LocalContext.current)
                            if (bmp != null) {
                                Image(bitmap = bmp, contentDescription = null, modifier = Modifier.height(200.dp))
                            }
                        }
                    }
                }
                Text(a.title, color = Rt.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Black)
                Text(a.priceDisplay, color = Rt.accentSoft, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A null district adds no line.
                a.district?.let { Text(it, color = Rt.textSecondary) }
                Text(a.description, color = Rt.textPrimary)
                // Открываем системный dialer через Intent(ACTION_DIAL) — без CALL_PHONE-разрешения,
                // номер кладётся в dialer для подтверждения пользователем.
                RtPrimaryButton("Позвонить ${a.phone}", { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${a.phone}"))) }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/** Loads the photo at [url] through Coil's shared loader; null until it arrives, or if it fails. */
@Composable
fun loadPhoto(url: String, ctx: Context): ImageBitmap? {
    // Keyed on url, so a new url restarts the load from a null value.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        // Hardware bitmaps are turned off for this request, so the decoded result is a software
        // bitmap.
        val result = ctx.imageLoader.execute(ImageRequest.Builder(ctx).data(url).allowHardware(false).build())
        // Any result whose drawable is not a BitmapDrawable, including a failed one with no
        // drawable, leaves the value null.
        value = (result.drawable as? BitmapDrawable)?.bitmap?.asImageBitmap()
    }
    return bitmap
}
