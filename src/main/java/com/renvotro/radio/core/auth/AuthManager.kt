/*
 * Keeps the session's two tokens in a TokenStore and mirrors whether an access token exists in the
 * signedIn flow that the UI observes. init must run first: before it the store is null, so the
 * token getters return null and store or logout only change the flag. refreshBlocking trades the
 * refresh token for a new pair through Net.authApi, then either saves the pair or clears the
 * session.
 */
package com.renvotro.radio.core.auth

import com.renvotro.radio.core.network.ApiError
import com.renvotro.radio.core.network.Net
import com.renvotro.radio.core.network.RefreshRequest
import com.renvotro.radio.core.network.toApiError
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Holds the session: the app's access and refresh tokens, kept in [TokenStore]. */
object AuthManager {
    private const val KEY_ACCESS = "auth.access"
    private const val KEY_REFRESH = "auth.refresh"

    private var store: TokenStore? = null

    private val _signedIn = MutableStateFlow(false)
    /** MainActivity shows sign-in while this is false. */
    val signedIn: StateFlow<Boolean> = _signedIn

    /**
     * Read from the store on every access rather than cached, so they reflect the latest store or
     * logout.
     */
    val accessToken: String? get() = store?.getString(KEY_ACCESS)
    val refreshToken: String? get() = store?.getString(KEY_REFRESH)

    fun init(tokenStore: TokenStore) {
        store = tokenStore
        // A stored access token alone counts as signed in at start; its validity is not checked
        // here.
        _signedIn.value = accessToken != null
    }

    fun store(access: String, refresh: String) {
        store?.setString(KEY_ACCESS, access)
        store?.setString(KEY_REFRESH, refresh)
        _signedIn.value = true
    }

    fun logout() {
        // Writing null removes the key, so both getters return null afterwards and the next init
        // starts signed out.
        store?.setString(KEY_ACCESS, null)
        store?.setString(KEY_REFRESH, null)
        _signedIn.value = false
    }

    /**
     * Called by Net's Authenticator on a 401: swaps the refresh token for a new pair. A refresh that
     * the server refuses ends the session; a network failure keeps it for a later try.
     */
    @Synchronized
    fun refreshBlocking(): Boolean {
        // @Synchronized makes concurrent 401s run this one at a time; with no refresh token stored
        // it returns false without a request.
        val refresh = refreshToken ?: return false
        return try {
            // execute() blocks the calling thread until the response arrives.
            val response = Net.authApi.refresh(RefreshRequest(refresh)).execute()
            val pair = response.body()
            if (response.isSuccessful && pair != null) {
                store(pair.accessToken, pair.refreshToken)
                true
            } else {
                // Only a response that maps to ApiError.Unauthorized clears the tokens; other
                // failures return false and keep them.
                if (response.toApiError() == ApiError.Unauthorized) logout()
                false
            }
        } catch (e: IOException) {
            // Only IOException is caught here, and it leaves the tokens in place.
            false
        }
    }
}
