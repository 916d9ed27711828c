/*
 * Serializable request body pairing a device push token with its platform, which defaults to
 * "android".
 */
package com.renvotro.radio.feature.push

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenBody(val token: String, val platform: String = "android")
