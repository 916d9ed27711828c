/*
 * Compose screen where the user writes a community post, optionally attaches one picked image, and
 * publishes it. The picker callback fills both the preview and the upload bytes. The publish
 * button sends the text and optional image to createPost in a coroutine, and the screen's state
 * decides whether the button is enabled and what it says. Success leaves the screen; failure shows
 * a message and lets the user try again.
 */
package com.renvotro.radio.feature.communities

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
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

@Composable
fun CreatePostScreen(nav: NavController, communityId: Int) {
    var text by remember { mutableStateOf("") }
    // Holds the bytes that get uploaded, kept apart from imagePreview, which only feeds the
    // on-screen image.
    var imageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var imagePreview by remember { mutableStateOf<String?>(null) }
    var posting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // When the user cancels the picker, uri is null, so any earlier selection stays in place.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) {
            imagePreview = uri.toString()
            // A second pick replaces both the preview and the upload bytes, so only one image is
            // ever sent.
            imageBytes = readCompressedImage(context, uri)
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ScreenHeader("Новый пост", nav)
        // An edit that would go past 1000 characters is dropped whole rather than cut: pasting 50
        // characters into 980 leaves the text unchanged.
        OutlinedTextField(
            value = text, onValueChange = { if (it.length <= 1000) text = it }, modifier = Modifier.fillMaxWidth().height(160.dp),
            placeholder = { Text("Текст поста") },
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary, cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border),
        )
        Text("${text.length}/1000", Modifier.align(Alignment.End), color = Rt.textSecondary)
        imagePreview?.let {
            AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(12.dp)).background(Rt.card), contentScale = ContentScale.Crop)
        }
        // ImageOnly keeps videos out of the picker.
        RtOutlineButton("Добавить фото", { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, modifier = Modifier.fillMaxWidth())
        error?.let { Text(it, color = Rt.accentSoft) }
        // The button is disabled while a request runs, so a second tap cannot launch another one.
        // It also needs non-blank text or an image: three spaces and no photo keeps it disabled.
        RtPrimaryButton(
            if (posting) "Публикуем…" else "Опубликовать",
            onClick = {
                posting = true; error = null
                scope.launch {
                    // The text part is always sent, even when it is blank and only an image is
                    // posted.
                    val fields = mapOf("text" to textPart(text))
                    // Without a picked image, img is null and createPost gets no image part.
                    val img = imageBytes?.let { imagePart("image", it, "post.jpg") }
                    // On success posting stays true, because the screen is popped. Only a failure
                    // resets it and re-enables the button.
                    apiCall { communitiesService.createPost(communityId, fields, img) }
                        .onSuccess { nav.popBackStack() }
                        .onFailure { posting = false; error = it.rtMessage() }
                }
            },
            modifier = Modifier.fillMaxWidth(), enabled = !posting && (text.isNotBlank() || imageBytes != null),
        )
    }
}
