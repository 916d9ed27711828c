/*
 * Returns a new ProfileViewModel for the userId given at construction, whatever class modelClass
 * names.
 */
package com.renvotro.radio.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Simple factory that passes userId (null for the own profile) to ProfileViewModel. */
class ProfileVMFactory(private val userId: Int?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel(userId) as T
}
