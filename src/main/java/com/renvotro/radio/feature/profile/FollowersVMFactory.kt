/*
 * Creates a FollowersViewModel from the userId and tab fixed at construction, for every requested
 * class.
 */
package com.renvotro.radio.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Simple factory that passes (userId, tab) to FollowersViewModel. */
class FollowersVMFactory(
    private val userId: Int,
    private val tab: String,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked; modelClass is never consulted.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FollowersViewModel(userId, tab) as T
}
