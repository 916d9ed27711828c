/*
 * Loads a master's reviews page by calling mastersService.reviews with null as its second
 * argument.
 */
package com.renvotro.radio.feature.masters

suspend fun loadMasterReviews(
    masterId: Int,
): MasterReviewsPage =
    mastersService.reviews(
        masterId,
        null,
    )
