/*
 * Response of the city-exists lookup; absent JSON fields fall back to the declared defaults.
 */
package com.renvotro.radio.feature.games

import kotlinx.serialization.Serializable

@Serializable data class CityExists(val exists: Boolean = false, val name: String = "")
