/*
 * Holds an editable copy of a user profile as one state flow, seeded from the given profile and
 * updated by the UI input handlers. Nickname edits start a debounced server availability check,
 * and its result controls whether saving is allowed. Saving validates the current snapshot, then
 * sends the fields and an optional avatar as a multipart update and reports progress, success or
 * an error through the same state.
 */
package com.renvotro.radio.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.imagePart
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.network.textPart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class EditProfileViewModel(private val original: UserProfile) : ViewModel() {

    private val _state = MutableStateFlow(
        EditUiState(
            name = original.name,
            nickname = original.nickname,
            bio = original.bio.orEmpty(),
            district = original.district,
        ),
    )
    val state: StateFlow<EditUiState> = _state

    fun onName(v: String) { _state.update { it.copy(name = v) } }
    /**
     * Input longer than the limit is dropped rather than truncated, so the state keeps its
     * previous bio.
     */
    fun onBio(v: String) { if (v.length <= EditUiState.BIO_LIMIT) _state.update { it.copy(bio = v) } }
    fun onDistrict(v: String) { _state.update { it.copy(district = v) } }
    fun onAvatar(bytes: ByteArray) { _state.update { it.copy(avatarBytes = bytes) } }

    fun toggleInterest(i: String) = _state.update {
        val set = it.interests.toMutableSet()
        // add returns false when the interest is already present, so one call both selects and
        // deselects it.
        if (!set.add(i)) set.remove(i)
        it.copy(interests = set)
    }

    private var nicknameJob: Job? = null

    fun onNickname(v: String) {
        _state.update { it.copy(nickname = v) }
        // Only the latest keystroke's check can write a status, because the previous job is
        // cancelled, and a job cancelled during delay never sends its request.
        nicknameJob?.cancel()
        // A blank nickname or the unchanged original skips the server and counts as valid.
        if (v.isBlank() || v == original.nickname) {
            _state.update { it.copy(nicknameStatus = "", nicknameOk = true) }
            return
        }
        _state.update { it.copy(nicknameStatus = "Проверяем…", nicknameOk = false) }
        nicknameJob = viewModelScope.launch {
            // Debounce typing before asking the server
            delay(500)
            // On success, the status shows free or taken and nicknameOk follows availability. On
            // failure, the status is cleared and the nickname is treated as valid.
            apiCall { profileService.checkNickname(v) }
                .onSuccess { c ->
                    _state.update {
                        it.copy(
                            nicknameStatus = if (c.available) "Ник свободен" else "Ник занят",
                            nicknameOk = c.available,
                        )
                    }
                }
                .onFailure { _state.update { it.copy(nicknameStatus = "", nicknameOk = true) } }
        }
    }

    fun save() {
        // The snapshot is read once, so edits made while the request runs are not sent.
        val s = _state.value
        if (s.name.isBlank() || s.nickname.isBlank()) {
            _state.update { it.copy(error = "Заполните имя и ник") }
            return
        }
        // nicknameOk is also false while a check is pending, so saving is refused until that check
        // finishes.
        if (!s.nicknameOk) { _state.update { it.copy(error = "Этот ник занят") }; return }
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            val fields = buildMap<String, RequestBody> {
                put("name", textPart(s.name))
                put("nickname", textPart(s.nickname))
                put("bio", textPart(s.bio))
                // Optional fields are left out of the map when empty, but bio is always sent, even
                // as an empty string.
                if (!s.district.isNullOrBlank()) put("district", textPart(s.district))
                // For example, interests {rock, jazz} become the single part "rock,jazz", in set
                // iteration order.
                if (s.interests.isNotEmpty()) put("interests", textPart(s.interests.joinToString(",")))
            }
            val avatar = s.avatarBytes?.let { imagePart("avatar", it, "avatar.jpg") }
            apiCall { profileService.updateMe(fields, avatar) }
                .onSuccess { _state.update { st -> st.copy(saving = false, saved = true) } }
                .onFailure { e -> _state.update { it.copy(saving = false, error = e.rtMessage()) } }
        }
    }
}
