package com.renvotro.radio.feature.communities

import com.renvotro.radio.core.network.Net

/** Lazily reuses the app's Retrofit instance. */
val communitiesService: CommunitiesService by lazy {
    // Built on first access, so Net.retrofit must be set up by then.
    Net.retrofit.create(CommunitiesService::class.java)
}

/** WebSocket URL for a community's live chat. */
fun communityChatSocketUrl(communityId: Int) =
    "wss://radio.example/ws/communities/$communityId/chat/"
