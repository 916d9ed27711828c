/*
 * Keeps one OkHttp WebSocket open to a URL, passes each incoming text frame to onText, and
 * reconnects by itself after failures or server-side closes. connect() builds the request, adding
 * a bearer token when AuthManager holds one. The shared listener resets the backoff on open and
 * schedules reconnects on a coroutine scope. The closedByUser flag, set by close() and cleared by
 * connect(), stops reconnecting once the caller closes.
 */
package com.renvotro.radio.core.network

import com.renvotro.radio.core.auth.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WebSocketClient(
    private val url: String
) {
    var onText: (String) -> Unit = {}
    private val client = OkHttpClient()
    private var ws: WebSocket? = null
    /**
     * Backoff in seconds before the next reconnect: 1, 2, 4, 8, 16, then 30 from there on, since
     * 32 is capped.
     */
    private var retryDelay = 1L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var closedByUser = false

    fun connect() {
        closedByUser = false
        val builder = Request.Builder().url(Net.wsUrl(url))
        AuthManager.accessToken?.let { builder.header("Authorization", "Bearer $it") }
        ws = client.newWebSocket(builder.build(), listener)
    }

    fun send(text: String) {
        ws?.send(text)
    }

    fun close() {
        closedByUser = true
        ws?.close(1000, null)
        ws = null
        // Only the pending reconnect is cancelled; the scope stays usable for a later connect().
        scope.coroutineContext.cancelChildren()
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            onText(text)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            reconnect()
        }

        // A close the caller did not start, such as one from the server, is treated like a failure
        // and retried.
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (!closedByUser) reconnect()
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            retryDelay = 1L
        }
    }

    private fun reconnect() {
        if (closedByUser) return
        val delayMs = retryDelay
        retryDelay = (retryDelay * 2).coerceAtMost(30L)
        scope.launch {
            delay(delayMs * 1000)
            if (!closedByUser) connect()
        }
    }
}
