/*
 * Edits a user profile in two phases: it fetches the profile through profileService.me() via
 * apiCall, then seeds an EditProfileViewModel with it and renders a form from the view model's
 * state. Every control sends its input to a view model method, and the updated state flows back
 * through collectAsStateWithLifecycle to redraw the form. Once state.saved turns true, the screen
 * pops itself off the back stack. Field and Chip are themed building blocks that the form reuses.
 */
package com.renvotro.radio.feature.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.ErrorBox
import com.renvotro.radio.core.ui.LoadingBox
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.util.readCompressedImage

@Composable
fun EditProfileScreen(nav: NavController) {
    // The form is built only after the profile arrives, because the view model factory needs it;
    // until then LoadingBox is shown, or ErrorBox with a retry once the request failed.
    var profile by remember { mutableStateOf<UserProfile?>(null) }
    // Holds the failure text from rtMessage(); a non-null value switches the placeholder from
    // LoadingBox to ErrorBox.
    var error by remember { mutableStateOf<String?>(null) }
    // Read only as the effect key; incrementing it is what restarts the request.
    var attempt by remember { mutableIntStateOf(0) }
    // Keyed on the attempt, so the request runs once per entry into composition and again on
    // retry, not on every recomposition.
    LaunchedEffect(attempt) { apiCall { profileService.me() }.onSuccess { profile = it }.onFailure { error = it.rtMessage() } }
    // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null for the
    // rest of the function, which a delegated property does not allow.
    val loaded = profile
    if (loaded == null) {
        // Retry clears the error before bumping the attempt, so the next composition shows
        // LoadingBox while the repeated request runs instead of the old message.
        if (error != null) ErrorBox(error!!, onRetry = { error = null; attempt++ }) else LoadingBox()
        return
    }

    // The factory is used only when the current ViewModelStoreOwner has no such view model yet;
    // later recompositions get the same instance, so the loaded profile seeds the state once.
    val vm: EditProfileViewModel = viewModel(factory = EditVMFactory(loaded))
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // A cancelled pick delivers a null uri and changes nothing; if readCompressedImage returns
    // null, onAvatar is not called either.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) readCompressedImage(context, uri)?.let(vm::onAvatar)
    }
    // когда сохранено — закрываем наверх
    LaunchedEffect(state.saved) { if (state.saved) nav.popBackStack() }

    Column(Modifier.fillMaxSize()) {
        ScreenHeader("Профиль", nav)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            AsyncImage(
                model = state.avatarBytes ?: loaded.avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(Rt.card)
                    .align(Alignment.CenterHorizontally)
                    .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentScale = ContentScale.Crop,
            )
            Field("Имя", state.name, vm::onName)
            Field("Никнейм", state.nickname, vm::onNickname)
            // The nickname status line appears only when the view model has set a non-empty
            // message.
            if (state.nicknameStatus.isNotEmpty()) {
                Text(state.nicknameStatus, color = Rt.accentSoft)
            }
            Field("О себе", state.bio, vm::onBio)
            // A live counter for the bio, e.g. 42 characters reads as 42/ followed by the limit;
            // this text only displays the count.
            Text("${state.bio.length}/${EditUiState.BIO_LIMIT}", modifier = Modifier.align(Alignment.End), color = Rt.textSecondary)
            Text("Интересы", color = Rt.textSecondary, modifier = Modifier.padding(top = 8.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Interests allow multiple selection: a chip is highlighted whenever its tag is in
                // state.interests, and a tap toggles it through the view model.
                EditUiState.interestsAll.forEach { tag ->
                    Chip(tag, tag in state.interests) { vm.toggleInterest(tag) }
                }
            }
            Text("Район", color = Rt.textSecondary, modifier = Modifier.padding(top = 8.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Districts allow a single selection: only the chip equal to state.district is
                // highlighted.
                EditUiState.districts.forEach { d -> Chip(d, d == state.district) { vm.onDistrict(d) } }
            }
            state.error?.let { Text(it, color = Rt.accentSoft) }
            // While saving, the button is disabled and its label changes, so it cannot trigger a
            // second save during a running request.
            RtPrimaryButton(
                if (state.saving) "Сохранение…" else "Сохранить",
                vm::save,
                Modifier.fillMaxWidth().padding(top = 12.dp),
                enabled = !state.saving,
            )
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    // Stateless: the text comes from the view model state and each keystroke goes to onChange, so
    // the field shows only what the view model stores back.
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary,
            cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border,
        ),
    )
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) Rt.accent else Rt.surface
    val fg = if (selected) Rt.textPrimary else Rt.textSecondary
    // Clipping before background rounds the fill, and padding after clickable keeps the whole
    // padded pill inside both the colour and the touch target.
    Text(
        text,
        color = fg,
        modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(bg).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}
