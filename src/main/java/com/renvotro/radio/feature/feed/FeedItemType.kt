/*
 * Lists the kinds of feed card; in JSON each value uses its @SerialName string, such as
 * "communityPost", not its Kotlin name.
 */
package com.renvotro.radio.feature.feed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Типы карточек ленты. */
@Serializable
enum class FeedItemType {
    @SerialName("ad")            AD,
    @SerialName("communityPost") COMMUNITY_POST,
    @SerialName("event")         EVENT,
    @SerialName("gameInvite")    GAME_INVITE,
}
