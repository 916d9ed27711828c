/*
 * Opens every route in turn in one running app, through NotificationNavigation.submit, and waits
 * for text that only the target screen shows. Entries without a Routes constant are submitted as
 * plain strings.
 */
package com.renvotro.radio

import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.navigation.Routes
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppTest() {
    @Test fun everyRouteOpensItsScreen() {
        signIn(1)
        launch()
        listOf(
            Routes.PROFILE_ME to "@aigul", Routes.profile(2) to "@bakyt", Routes.EDIT_PROFILE to "Никнейм",
            Routes.followers(1, "followers") to "Бакыт", Routes.SETTINGS to "Новые подписчики",
            Routes.BECOME_MASTER to "Имя или название", Routes.CITIES to "Сдаться", Routes.chat(2) to "Велосипед ещё продаётся",
            Routes.MESSAGES to "Сообщения", Routes.GAMES to "Ваша статистика", Routes.QUIZ to "Вопрос 1 из 10",
            Routes.WORDS to "Осталось", Routes.MAFIA to "Стол «main»", Routes.CHESS to "Ваш ход",
            Routes.GAMIFICATION to "Магазин наград", Routes.KROKODIL to "Сколько команд?", Routes.adDetail(1) to "8000 сом",
            Routes.CREATE_AD to "Новое объявление", Routes.master(1) to "Трубы, краны, отопление",
            Routes.community(1) to "Где купить зимнюю обувь", Routes.createPost(1) to "Новый пост",
            Routes.comments(1) to "На центральном рынке", Routes.COMMUNITIES to "Мамы Кара-Балты",
            "ads" to "Ноутбук Lenovo", "events" to "Турнир по футболу", "masters" to "Электрик Руслан", "feed" to "Новогодняя ярмарка",
        ).forEach { (route, text) ->
            NotificationNavigation.submit(route)
            // No screen is closed between steps, so each route must open from whatever screen the
            // previous step left on top.
            waitForText(text)
        }
    }
}
