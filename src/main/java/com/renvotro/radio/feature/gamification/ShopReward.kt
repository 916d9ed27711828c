/*
 * Defines a fixed catalogue of shop rewards, each pairing a string key with a Russian display
 * title, an integer cost and a Material icon; costs run from 30 to 500.
 */
package com.renvotro.radio.feature.gamification

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Verified
import androidx.compose.ui.graphics.vector.ImageVector

/** Каталог бейджей/акций. */
enum class ShopReward(
    val key: String,
    val title: String,
    val cost: Int,
    val icon: ImageVector,
) {
    BOOST_AD("boost_ad", "Поднять объявление в топ", 50, Icons.Filled.RocketLaunch),
    HIGHLIGHT_AD("highlight_ad", "Выделить объявление цветом", 30, Icons.Filled.Brush),
    /**
     * Unlike the other entries, whose keys are their lowercased constant names, this key adds a
     * "_1day" suffix matching its one-day title.
     */
    FEED_BANNER("feed_banner_1day", "Реклама в ленте (1 день)", 200, Icons.Filled.Campaign),
    VERIFIED_BADGE("verified_badge", "Значок «Проверенный»", 100, Icons.Filled.Verified),
    /**
     * The most expensive entry at 500, ten times the cost of BOOST_AD.
     */
    PRO_BADGE("pro_badge", "Бейдж «PRO-KB»", 500, Icons.Filled.Diamond),
}
