/*
 * Keeps a paged list of one user's followers or followed accounts for the active tab and publishes
 * it through state. load fetches the first page on reset or the next page by cursor, and on a next
 * page it appends the new users to the list. selectTab clears the list and reloads. toggleFollow
 * flips a user's follow flag in the list at once and puts it back if the request fails. The fields
 * cursor, fetching and job are shared by these calls.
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

/** «Подписчики» / «Подписки» пользователя. */
class FollowersViewModel(
    private val userId: Int,
    initialTab: String,
) : ViewModel() {

    private val _state = MutableStateFlow(FollowersUiState(tab = initialTab))
    val state: StateFlow<FollowersUiState> = _state

    /**
     * Holds nextCursor from the last successful page. A reset ignores it and requests the list
     * from the start.
     */
    private var cursor: String? = null
    private var fetching = false
    /**
     * The running load. A reset cancels it so that a page for the old tab does not land in the new
     * tab's state.
     */
    private var job: Job? = null

    init { load(reset = true) }

    fun selectTab(tab: String) {
        if (tab == _state.value.tab) return
        _state.value = FollowersUiState(tab = tab)
        cursor = null
        load(reset = true)
    }

    fun load(reset: Boolean) {
        // Only one request runs at a time, and a next-page load stops once the server reports no
        // more pages; a reset always goes through and cancels a running request of the old tab.
        if (!reset && (fetching || !_state.value.hasMore)) return
        job?.cancel()
        fetching = true
        // The spinner shows only when the list is empty, for example after selectTab has cleared
        // it. A reset over a list that already has users keeps those users visible.
        if (reset) _state.value = _state.value.copy(loading = _state.value.users.isEmpty(), error = null)
        job = viewModelScope.launch {
            // Any tab value other than "followers" loads the following list.
            val r = if (_state.value.tab == "followers")
                apiCall { profileService.followers(userId, if (reset) null else cursor) }
            else
                apiCall { profileService.following(userId, if (reset) null else cursor) }

            // hasMore changes only on success. On failure the error text is set only when the list
            // is empty, so a failed next page keeps the users on screen.
            r.onSuccess { page ->
                cursor = page.nextCursor
                val combined = if (reset) page.items else _state.value.users + page.items
                _state.value = _state.value.copy(users = combined, loading = false, hasMore = page.hasMore)
            }.onFailure { e ->
                _state.value = _state.value.copy(loading = false, error = if (_state.value.users.isEmpty()) e.rtMessage() else null)
            }
            fetching = false
        }
    }

    fun toggleFollow(user: FollowUser) {
        val want = !user.isFollowing
        // Оптимистично — сразу переключаем состояние подписки в списке.
        val cur = _state.value
        _state.value = cur.copy(
            users = cur.users.map { if (it.id == user.id) it.copy(isFollowing = want) else it },
        )
        viewModelScope.launch {
            val r = if (want)
                apiCall { profileService.follow(user.id) }
            else
                apiCall { profileService.unfollow(user.id) }
            // Sets the flag back to !want, the value it had before the optimistic change, but only
            // for the entry with this id.
            if (r.isFailure) {
                // Откат при ошибке.
                val c = _state.value
                _state.value = c.copy(users = c.users.map { if (it.id == user.id) it.copy(isFollowing = !want) else it })
            }
        }
    }
}
