/*
 * Posts a review for a master, then reloads that master and its reviews into the given states.
 */
package com.renvotro.radio.feature.masters

import androidx.compose.runtime.MutableState
import com.renvotro.radio.core.network.apiCall
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitReview(
    masterId: Int,
    rating: Int,
    text: String,
    scope: CoroutineScope,
    master: MutableState<Master?>,
    reviews: MutableState<List<MasterReview>>,
): Result<Unit> {
    val result = apiCall { mastersService.addReview(masterId, ReviewBody(rating, text)) }
    // This runs whether or not the post succeeded, and the post's result, not the reload's, is
    // what gets returned.
    reload(scope, masterId, master, reviews)
    return result
}
