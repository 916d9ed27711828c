package com.renvotro.radio.core.network

import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Вызов Retrofit с разбором ошибок в [ApiError].
 * 401 → Authenticator уже пытался обновить токен; здесь пробрасываем Unauthorized.
 */
suspend fun <T> apiCall(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: HttpException) {
    val raw = e.response()?.errorBody()?.string()
    val detail = raw?.let {
        // Non-JSON bodies or ones without detail give null, so Server falls back to its status
        // message.
        runCatching { Net.json.decodeFromString<ServerDetail>(it).detail }.getOrNull()
    }
    Result.failure(
        when (e.code()) {
            401  -> ApiError.Unauthorized
            else -> ApiError.Server(e.code(), detail)
        },
    )
} catch (e: IOException) {
    // Keep above the Exception catch, or network failures would become Unknown.
    Result.failure(ApiError.NoConnection)
} catch (e: CancellationException) {
    // A cancelled caller stops here instead of going on with a failure.
    throw e
} catch (e: Exception) {
    Result.failure(ApiError.Unknown(e))
}

/** Удобный строковый экстракт сообщения об ошибке. */
fun Throwable.rtMessage(): String = (this as? ApiError)?.message
    ?: localizedMessage
    ?: "Ошибка"
