package com.renvotro.radio.core.network

import kotlinx.serialization.Serializable

/** Body of the form `{ "detail": "..." }`; `detail` may be absent. */
@Serializable
data class ServerDetail(val detail: String? = null)
