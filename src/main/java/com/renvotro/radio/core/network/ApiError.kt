/*
 * Closed set of API failures, each passing a ready user-facing message to Exception.
 */
package com.renvotro.radio.core.network

/** Типизированные ошибки слоя API. */
sealed class ApiError(message: String) : Exception(message) {
    data object NoConnection : ApiError("Нет подключения к интернету")
    /**
     * Without a detail, the message is generic text ending in the status, e.g. (500).
     */
    data class Server(val status: Int, val detail: String?) :
        ApiError(detail ?: "Ошибка сервера ($status)")
    data object Unauthorized : ApiError("Сессия истекла, войдите снова")
    data class Unknown(val error: Throwable) :
        ApiError(error.localizedMessage ?: "Неизвестная ошибка")
}
