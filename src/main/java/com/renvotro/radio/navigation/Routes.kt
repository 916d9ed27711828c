/*
 * Holds navigation route names as plain constants, as patterns with {placeholder} arguments, and
 * as builder functions that fill those placeholders with ids. Each builder produces a string that
 * fits one pattern, so a pattern and its builder must change together.
 */
package com.renvotro.radio.navigation

/** Все имена маршрутов навигации. */
object Routes {
    /**
     * Same string as the route of the Communities tab.
     */
    const val COMMUNITIES = "communities"

    // профиль и связанное
    const val PROFILE_ME = "profile_me"
    const val PROFILE_BY_ID = "profile/{userId}"          // профиль автора
    const val EDIT_PROFILE = "edit_profile"               // редактирование профиля
    const val FOLLOWERS = "followers/{userId}/{tab}"
    const val SETTINGS = "settings"
    const val BECOME_MASTER = "become_master"
    const val CITIES = "cities"
    const val CHAT = "chat/{peerId}"                      // диалог с человеком
    const val MESSAGES = "messages"                       // список диалогов

    // игры
    const val GAMES = "games"
    const val QUIZ = "quiz"
    const val WORDS = "words"
    const val MAFIA = "mafia"
    const val CHESS = "chess"

    const val GAMIFICATION = "gamification"

    const val KROKODIL = "krokodil"
    const val AD_DETAIL = "ad/{id}"                     // деталь объявления
    const val CREATE_AD = "create_ad"                   // подача объявления
    const val MASTER_DETAIL = "master/{id}"             // один мастер
    const val COMMUNITY_DETAIL = "community/{communityId}"   // одно сообщество
    const val CREATE_POST = "create_post/{communityId}"      // создать пост
    const val COMMENTS = "comments/{postId}"                 // комментарии к посту

    /**
     * Each builder keeps its pattern's prefix; for example, adDetail(42) gives "ad/42", which fits
     * AD_DETAIL.
     */
    fun adDetail(id: Int) = "ad/$id"
    fun profile(userId: Int) = "profile/$userId"
    fun chat(peerId: Int) = "chat/$peerId"
    fun community(id: Int) = "community/$id"
    fun master(id: Int) = "master/$id"
    fun createPost(communityId: Int) = "create_post/$communityId"
    fun comments(postId: Int) = "comments/$postId"
    /**
     * tab goes into the path unchanged; a value containing a slash would add a segment and no
     * longer fit FOLLOWERS.
     */
    fun followers(userId: Int, tab: String) = "followers/$userId/$tab"
}
