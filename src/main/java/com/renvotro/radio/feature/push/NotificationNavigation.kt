package com.renvotro.radio.feature.push

import com.renvotro.radio.navigation.Routes
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the route requested by a tapped push notification until it is navigated to.
 */
object NotificationNavigation {

    /** Route set by a push tap, waiting to be navigated to. */
    val pendingRoute = MutableStateFlow<String?>(null)

    /**
     * A null route is ignored, so any route already pending stays until navigated to.
     */
    fun submit(route: String?) {
        // StateFlow keeps one value: a second submit before navigation replaces the first route.
        if (route != null) pendingRoute.value = route
    }

    /** Map the push `data` payload to an in-app route, or null. */
    fun routeFor(data: Map<String, String>): String? = when (data["type"]) {
        "new_message" -> data["from_user_id"]?.toIntOrNull()?.let { Routes.chat(it) }
        "ad_approved" -> data["ad_id"]?.toIntOrNull()?.let { Routes.adDetail(it) }
        "new_follower" -> data["user_id"]?.toIntOrNull()?.let { Routes.profile(it) }
        "game_invite" -> Routes.GAMES
        "community_post" -> Routes.COMMUNITIES
        else -> null // unknown type → no navigation
    }
}
