/*
 * Lets viewModel build a CommentsViewModel, which needs a postId in its constructor.
 */
package com.renvotro.radio.feature.communities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Simple factory that passes postId to CommentsViewModel. */
class CommentsVMFactory(private val postId: Int) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked: every request returns a CommentsViewModel for postId, so the
     * unchecked cast holds only when the caller asks for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CommentsViewModel(postId) as T
}
