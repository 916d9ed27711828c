/*
 * Compose form that collects a classified ad and posts it as a multipart request. All form state
 * lives in remembered variables inside CreateAdScreen, and the chosen category decides isFree,
 * which locks the price field and the currency toggle and changes the price_type that is sent.
 * Photos come from the system visual media picker and are read into byte arrays as soon as they
 * are picked, then sent as image parts next to the text parts. On success the screen pops itself
 * off the back stack; on failure it re-enables the button and shows the error text.
 */
package com.renvotro.radio.feature.ads

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.imagePart
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.network.textPart
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.util.readCompressedImage
import kotlinx.coroutines.launch
import okhttp3.RequestBody

@Composable
fun CreateAdScreen(nav: NavController) {
    var category by remember { mutableStateOf(AdCategory.PERSONAL) }
    var price by remember { mutableStateOf("") }
    // Starts as "сом"; the chip at the price row only ever flips it between "сом" and "USD".
    var currency by remember { mutableStateOf("сом") }
    var district by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // Holds bytes rather than URIs, so each image is read once at pick time; every new pick
    // replaces the whole list instead of appending to it.
    var photos by remember { mutableStateOf<List<ByteArray>>(emptyList()) }
    // Disables the publish button while a request is in flight to stop double submission; it is
    // reset only on failure, because success leaves the screen.
    var posting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recomputed on each recomposition from category, so leaving FREE at once re-enables the price
    // field and the currency chip.
    val isFree = category == AdCategory.FREE

    // The picker is capped at 5, and take(5) caps the list again after URIs that
    // readCompressedImage returns null for are dropped; for example, 5 picked with one unreadable
    // gives 4 photos.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(5)
    ) { uris -> photos = uris.mapNotNull { readCompressedImage(ctx, it) }.take(5) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader("Новое объявление", nav)

        // Category chips
        Text("Категория", color = Rt.textPrimary, fontWeight = FontWeight.Bold)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AdCategory.selectable.forEach { c ->
                val active = c == category
                Text(c.title,
                    Modifier.clip(RoundedCornerShape(16.dp))
                        .background(if (active) Rt.accent else Rt.surface)
                        .clickable { category = c; if (c == AdCategory.FREE) price = "0" }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = if (active) Rt.textPrimary else Rt.textSecondary,
                    fontSize = 13.sp)
            }
        }

        // Price row
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // While free, the field shows "0" whatever price holds and is disabled; typed input
            // keeps only digits, so "1 500,50" becomes "150050".
            OutlinedTextField(
                if (isFree) "0" else price,
                { price = it.filter(Char::isDigit) },
                Modifier.weight(1f),
                enabled = !isFree,
                label = { Text("Цена") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = adColors(),
            )
            // The currency toggle is clickable only for paid categories, yet its current value is
            // still sent when the ad is free.
            Text(currency,
                Modifier.clip(RoundedCornerShape(12.dp)).background(Rt.surface)
                    .clickable(enabled = !isFree) {
                        currency = if (currency == "сом") "USD" else "сом"
                    }.padding(horizontal = 18.dp, vertical = 18.dp),
                color = Rt.textPrimary, fontWeight = FontWeight.Bold)
        }

        OutlinedTextField(district, { district = it }, Modifier.fillMaxWidth(),
            label = { Text("Район") }, singleLine = true, colors = adColors())
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(),
            label = { Text("Телефон") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true, colors = adColors())
        // An edit that would pass 3000 characters is dropped whole rather than cut; a paste
        // reaching 3010 leaves desc unchanged.
        OutlinedTextField(desc, { if (it.length <= 3000) desc = it }, Modifier.fillMaxWidth().height(140.dp),
            label = { Text("Описание") }, colors = adColors())
        Text("${desc.length}/3000", Modifier.align(Alignment.End), color = Rt.textSecondary, fontSize = 12.sp)

        RtOutlineButton(
            if (photos.isEmpty()) "Добавить фото (до 5)" else "${photos.size} фото выбрано",
            { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            Modifier.fillMaxWidth(),
        )
        Text("Первое объявление бесплатно, далее — 5 монет.",
            color = Rt.textSecondary, fontSize = 13.sp)

        error?.let { Text(it, color = Rt.accentSoft) }

        RtPrimaryButton(
            if (posting) "Публикуем…" else "Опубликовать",
            {
                // Clearing error first removes the message from an earlier failed attempt before
                // the new request starts.
                posting = true; error = null
                scope.launch {
                    val fields = HashMap<String, RequestBody>()
                    fields["description"] = textPart(desc.trim())
                    // A category whose query is null is sent as "personal".
                    fields["category"] = textPart(category.query ?: "personal")
                    fields["price_type"] = textPart(if (isFree) "free" else "fixed")
                    fields["currency"] = textPart(currency)
                    // Price is sent only for paid categories with at least one digit, so a paid ad
                    // with an empty price goes out without that field.
                    if (!isFree && price.isNotBlank()) fields["price"] = textPart(price)
                    if (district.isNotBlank()) fields["district"] = textPart(district.trim())
                    if (phone.isNotBlank()) fields["phone"] = textPart(phone.trim())
                    // Every image goes under the same "photos" field, named p0.jpg, p1.jpg and so
                    // on in pick order.
                    val parts = photos.mapIndexed { i, b -> imagePart("photos", b, "p$i.jpg") }
                    // An empty photo list is passed as null, so the service receives no photo
                    // parts at all.
                    apiCall { adsService.createAd(fields, parts.ifEmpty { null }) }
                        .onSuccess { nav.popBackStack() }
                        .onFailure { posting = false; error = it.rtMessage() }
                }
            },
            Modifier.fillMaxWidth(),
            enabled = !posting && desc.isNotBlank(),
        )
    }
}

/**
 * Shared colour palette for every text field on this screen, built from the app theme's accent,
 * border and text colours.
 */
@Composable
private fun adColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary,
    cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border,
    focusedLabelColor = Rt.accentSoft, unfocusedLabelColor = Rt.textSecondary)
