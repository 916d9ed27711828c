/*
 * Retrofit endpoints for phone login: requesting a code, checking it, and trading a Firebase token
 * for a TokenPair.
 */
package com.renvotro.radio.feature.auth

import com.renvotro.radio.core.network.TokenPair

import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    /**
     * This call returns nothing, so the caller can only tell success from failure.
     */
    @POST("auth/request-code")
    suspend fun requestCode(@Body body: RequestCodeBody)

    @POST("auth/verify")
    suspend fun verify(@Body body: VerifyBody): TokenPair

    // полученный токен Firebase → обмен на свой JWT
    @POST("auth/firebase")
    suspend fun firebaseLogin(@Body body: FirebaseLoginBody): TokenPair
}
