package com.renvotro.radio.core.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.renvotro.radio.core.auth.AuthManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

object Net {
    /** The JVM system property "radio.api" points the app at another server, e.g. a local stand-in. */
    private val baseUrl: String = System.getProperty("radio.api") ?: "https://api.example/api/"

    /** Likewise "radio.ws" replaces the scheme and host of a WebSocket URL, keeping its /ws/ path. */
    fun wsUrl(url: String): String = System.getProperty("radio.ws")?.let { url.replaceBefore("/ws/", it) } ?: url

    // Ключи JSON в snake_case, а поля моделей camelCase.
    // JsonNamingStrategy.SnakeCase мапит ключи без @SerialName на каждом поле.
    val json = Json {
        // Unknown JSON keys are skipped, so fields the server adds don't break decoding.
        ignoreUnknownKeys = true
        namingStrategy = JsonNamingStrategy.SnakeCase
        encodeDefaults = true
        // Null or unknown enum values for non-null fields that have defaults decode to the default
        // instead of failing.
        coerceInputValues = true
    }

    private val authInterceptor = Interceptor { chain ->
        val req = AuthManager.accessToken
            ?.let { chain.request().newBuilder().header("Authorization", "Bearer $it").build() }
            ?: chain.request()
        chain.proceed(req)
    }

    /**
     * На 401 обновляем access по refresh-токену и повторяем запрос (один раз).
     * Запросы без заголовка Authorization не повторяются.
     */
    private val tokenAuthenticator = Authenticator { _, response ->
        if (response.request.header("Authorization") == null) return@Authenticator null
        // Stops after one retry: a 401 for the refreshed token gives count 2 and ends the loop.
        if (responseCount(response) >= 2) return@Authenticator null // уже пробовали
        // Returning null hands the 401 back, which apiCall maps to Unauthorized.
        if (!AuthManager.refreshBlocking()) return@Authenticator null
        val newToken = AuthManager.accessToken ?: return@Authenticator null
        response.request.newBuilder().header("Authorization", "Bearer $newToken").build()
    }

    /**
     * Counts this response plus its priorResponse chain, e.g. first 401 → 1, a 401 after one retry
     * → 2.
     */
    private fun responseCount(response: Response): Int {
        var r: Response? = response
        var count = 1
        while (r?.priorResponse != null) { count++; r = r.priorResponse }
        return count
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .authenticator(tokenAuthenticator)
        .build()

    private val converter = json.asConverterFactory("application/json".toMediaType())

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(converter)
        .build()

    // отдельный клиент БЕЗ auth-интерсепторов — для refresh (чтобы не зациклиться)
    private val plainRetrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient())
        .addConverterFactory(converter)
        .build()

    val authApi: AuthApi by lazy { plainRetrofit.create(AuthApi::class.java) }

    inline fun <reified T : Any> service(): T = retrofit.create(T::class.java)
}
