package com.renvotro.radio.core.network

import java.io.IOException
import kotlinx.serialization.json.Json
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Отдельный Retrofit без auth-интерсепторов — чтобы refresh не зациклился. */
interface AuthApi {
    @POST("auth/refresh")
    fun refresh(@Body body: RefreshRequest): Call<TokenPair>
}

/**
 * Достаём `detail` из тела ошибки сервера.
 * При 401 возвращаем Unauthorized.
 */
@Throws(IOException::class)
fun Response<*>.toApiError(): ApiError {
    // A 401 returns before the body is read, so its detail is never parsed.
    if (code() == 401) return ApiError.Unauthorized
    val raw = errorBody()?.string()
    // Parse failures leave detail null; ignoreUnknownKeys keeps detail readable when the body has
    // extra fields.
    val detail = raw?.let { runCatching { Json { ignoreUnknownKeys = true }.decodeFromString(ServerDetail.serializer(), it).detail }.getOrNull() }
    return ApiError.Server(code(), detail)
}
