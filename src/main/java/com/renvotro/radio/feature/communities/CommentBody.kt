/*
 * Serializable comment payload holding text and an optional parentId, which defaults to null.
 */
package com.renvotro.radio.feature.communities

import kotlinx.serialization.Serializable

@Serializable data class CommentBody(val text: String, val parentId: Int? = null)
