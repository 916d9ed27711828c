/*
 * Builds a master's profile header from one Master value: avatar, name, category, rating line,
 * optional description, two action buttons and a reviews heading. Data only flows from master into
 * Compose widgets. The only side effects are starting the dialer through the held context and
 * setting the shared showDialog flag to true for whoever else holds that state.
 */
package com.renvotro.radio.feature.masters

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtPrimaryButton

/**
 * The master's header block, composed as one lazy list item: `item { with(MasterDetailItem(..)) { invoke() } }`.
 */
class MasterDetailItem(
    private val master: Master,
    private val context: Context,
    private val showDialog: MutableState<Boolean>,
) {

    /**
     * The receiver scope is not used.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Every child is centered horizontally with 6 dp between neighbours; the buttons and the
        // heading fill the width, so the centering does not affect them.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Coil loads avatarUrl asynchronously; the crop scale and circle clip give a round 88
            // dp avatar, with the card colour behind it until an image is drawn.
            AsyncImage(
                model = master.avatarUrl,
                contentDescription = null,
                modifier = Modifier.size(88.dp).clip(CircleShape).background(Rt.card),
                contentScale = ContentScale.Crop,
            )
            Text(master.name, color = Rt.textPrimary, fontSize = 22.sp,
                fontWeight = FontWeight.Black)
            // Unknown category names fall back to OTHER
            val cat = runCatching { MasterCategory.valueOf(master.category.uppercase()) }
                .getOrDefault(MasterCategory.OTHER)
            // cat is found with Kotlin's uppercase(), which ignores the device locale, so any
            // casing of a constant's name resolves to that constant.
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(cat.icon, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = Rt.accentSoft)
                Text(cat.title, color = Rt.accentSoft)
            }
            // The rating is shown only when reviewsCount is positive, e.g. rating 4.5 and count 12
            // give "4.5 · 12 отзывов"; with zero reviews the rating value is hidden and a
            // placeholder is shown instead.
            if (master.reviewsCount > 0) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(
                        Icons.Filled.Star, contentDescription = null,
                        modifier = Modifier.size(15.dp), tint = Rt.accentSoft
                    )
                    Text(
                        "${master.rating} · ${master.reviewsCount} отзывов",
                        color = Rt.textSecondary, fontSize = 13.sp
                    )
                }
            } else Text("Пока нет отзывов", color = Rt.textSecondary, fontSize = 13.sp)
            // isNotBlank also skips descriptions made only of whitespace.
            if (master.description.isNotBlank()) {
                Text(
                    text = master.description,
                    color = Rt.textPrimary,
                )
            }

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed; the phone string goes into the tel: URI as it is.
            RtPrimaryButton(
                "Позвонить " + master.phone, onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_DIAL, Uri.parse(
                                "tel:" + master.phone
                            )
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )
            // This only sets the shared flag to true; the coin amount exists here only as label
            // text.
            RtPrimaryButton(
                text = "Оставить отзыв (+25 монет)",
                onClick = { showDialog.value = true },
                modifier = Modifier.fillMaxWidth()
            )
            // The extra 8 dp top padding adds to the column's 6 dp spacing to set the heading
            // apart from the buttons.
            Text(
                "Отзывы", modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp), color = Rt.textPrimary,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
