/*
 * Builds a ChatViewModel bound to one peerId, whatever model class is requested, so each chat gets
 * its own view model.
 */
package com.renvotro.radio.feature.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Simple factory that passes peerId to ChatViewModel. */
class ChatVMFactory(private val peerId: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(peerId) as T
}
