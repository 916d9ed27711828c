/*
 * Builds the AuthService client lazily from the shared Retrofit instance, on first use.
 */
package com.renvotro.radio.feature.auth

import com.renvotro.radio.core.network.Net

val authService: AuthService by lazy {
    Net.retrofit.create(AuthService::class.java)
}
