/*
 * Serializable review payload: an integer rating and text that defaults to empty.
 */
package com.renvotro.radio.feature.masters

import kotlinx.serialization.Serializable

@Serializable
data class ReviewBody(val rating: Int, val text: String = "")
