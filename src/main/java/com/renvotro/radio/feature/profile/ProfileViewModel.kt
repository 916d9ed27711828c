/*
 * Loads either the signed-in user's profile, when userId is null, or another user's into a
 * StateFlow, and pages through that profile's ads with a server cursor. load fetches the profile,
 * then resets the ad list and cursor and requests the first page. loadMoreAds appends pages while
 * hasMore holds and no page is in flight. toggleFollow calls follow or unfollow based on the
 * current flag and reloads on success.
 */
package com.renvotro.radio.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(private val userId: Int?) : ViewModel() {
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state
    /**
     * Null asks the server for the first page of ads.
     */
    private var cursor: String? = null
    private var fetchingAds = false
    private var adsJob: Job? = null

    init { load() }

    fun load() {
        // Only show the loading state while no profile is displayed yet
        _state.value = _state.value.copy(loading = _state.value.profile == null, error = null)
        viewModelScope.launch {
            apiCall { if (userId == null) profileService.me() else profileService.user(userId) }
                .onSuccess {
                    // Restart ad paging from the first page
                    _state.value = _state.value.copy(profile = it, loading = false, ads = emptyList(), hasMore = true)
                    cursor = null
                    // A page still running belongs to the old list.
                    adsJob?.cancel()
                    // Cleared here because a cancelled job may never reach its own reset, which
                    // would leave loadMoreAds refusing to start.
                    fetchingAds = false
                    loadMoreAds()
                }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.rtMessage()) }
        }
    }

    fun setMode(mode: ProfileMode) {
        _state.value = _state.value.copy(mode = mode)
        if (mode == ProfileMode.ADS && _state.value.ads.isEmpty()) loadMoreAds()
    }

    fun loadMoreAds() {
        val id = _state.value.profile?.id ?: return
        // Stops overlapping requests, so two quick calls fetch one page, not the same cursor
        // twice.
        if (fetchingAds || !_state.value.hasMore) return
        fetchingAds = true
        adsJob = viewModelScope.launch {
            apiCall { profileService.userAds(id, cursor) }.onSuccess { page ->
                cursor = page.nextCursor
                _state.value = _state.value.copy(ads = _state.value.ads + page.ads, hasMore = page.hasMore)
            }
            // Also runs after a failed page, leaving cursor and hasMore unchanged so the next call
            // retries that page.
            fetchingAds = false
        }
    }

    fun toggleFollow() {
        val p = _state.value.profile ?: return
        viewModelScope.launch {
            (if (p.isFollowing) apiCall { profileService.unfollow(p.id) }
             else apiCall { profileService.follow(p.id) })
                .onSuccess { load() }
        }
    }
}
