/*
 * Formats an ISO-8601 timestamp as a short relative age in Russian.
 */
package com.renvotro.radio.core.util

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime

/** "5 мин назад" from an ISO-8601 time; an unreadable time is shown as given. */
fun rtTimeAgo(createdAt: String, now: Instant = Instant.now()): String {
    // Parsed first with OffsetDateTime, then with Instant.parse.
    val then = runCatching { OffsetDateTime.parse(createdAt).toInstant() }
        .recoverCatching { Instant.parse(createdAt) }
        .getOrNull() ?: return createdAt
    // A time in the future clamps to 0 minutes.
    val minutes = Duration.between(then, now).toMinutes().coerceAtLeast(0)
    return when {
        minutes < 1 -> "только что"
        minutes < 60 -> "$minutes мин назад"
        // Whole units rounded down: 90 minutes gives "1 ч назад", and 1500 minutes (25 hours)
        // gives "1 дн назад".
        minutes < 60 * 24 -> "${minutes / 60} ч назад"
        else -> "${minutes / (60 * 24)} дн назад"
    }
}
