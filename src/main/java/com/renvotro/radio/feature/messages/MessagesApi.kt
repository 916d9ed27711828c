package com.renvotro.radio.feature.messages

import com.renvotro.radio.core.network.Net

/**
 * Created once, on first access, from Net.retrofit.
 */
internal val messagesService: MessagesService by lazy {
    Net.retrofit.create(MessagesService::class.java)
}

/**
 * URL сокета чата с собеседником [peerId]. Всегда `wss://`.
 */
fun chatSocketUrl(peerId: Int): String {
    return "wss://api.example/ws/chat/$peerId/"
}
