/*
 * Turns a level code into its Russian display title; any unlisted code, including "newbie", gets
 * "Новичок".
 */
package com.renvotro.radio.feature.gamification

fun levelTitle(level: String): String = when (level) {
    "local" -> "Свой в доске"
    "pro" -> "PRO-KB"
    "active" -> "Активный"
    else -> "Новичок"
}
