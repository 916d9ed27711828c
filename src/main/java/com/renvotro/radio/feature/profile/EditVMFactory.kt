/*
 * Returns a new EditProfileViewModel built around the profile given at construction, whatever
 * class modelClass names.
 */
package com.renvotro.radio.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Simple factory that passes the loaded profile to EditProfileViewModel. */
class EditVMFactory(private val profile: UserProfile) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EditProfileViewModel(profile) as T
}
