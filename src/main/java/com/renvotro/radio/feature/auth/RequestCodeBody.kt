/*
 * Serializable body with a single required phone string, encoded under the key phone.
 */
package com.renvotro.radio.feature.auth

import kotlinx.serialization.Serializable

@Serializable
data class RequestCodeBody(val phone: String)
