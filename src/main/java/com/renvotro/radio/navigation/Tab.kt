/*
 * Lists the bottom navigation tabs, each pairing a route string with a label and a Material icon;
 * Tab.entries returns them in this order.
 */
package com.renvotro.radio.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.ui.graphics.vector.ImageVector

/** Вкладки нижней навигации. */
enum class Tab(val route: String, val title: String, val icon: ImageVector) {
    Feed("feed", "Лента", Icons.Filled.Home),
    Ads("ads", "Объявления", Icons.Filled.Campaign),
    Events("events", "Афиша", Icons.Filled.CalendarMonth),
    /**
     * Its route is the same string as Routes.COMMUNITIES.
     */
    Communities("communities", "Сообщества", Icons.Filled.Groups),
    Masters("masters", "Мастера", Icons.Filled.Build),
}
