package com.renvotro.radio.feature.chess

import kotlin.math.pow
import kotlin.math.roundToInt

/** Рейтинг Эло. */
object ChessElo {
    const val START = 1200

    /** K-фактор: рейтингу ниже 2000 — 32, остальным — 16. */
    fun kFactor(rating: Int): Int = if (rating < 2000) 32 else 16

    /** Ожидаемый счёт игрока с рейтингом [a] против [b]. */
    fun expected(a: Int, b: Int): Double = 1.0 / (10.0.pow((b - a) / 400.0) + 1.0)

    /** Новый рейтинг после партии. [score]: 1 — победа, 0 — поражение, 0.5 — ничья. */
    fun newRating(rating: Int, opponent: Int, score: Double): Int =
        (rating + kFactor(rating) * (score - expected(rating, opponent))).roundToInt()

    /** Новые рейтинги по исходу: победителю счёт 1, проигравшему 0, при ничьей обоим 0.5. */
    fun update(winner: Int, loser: Int, draw: Boolean): Pair<Int, Int> = if (draw) {
        newRating(winner, loser, 0.5) to newRating(loser, winner, 0.5)
    } else {
        // Each side uses its own K-factor, so gain and loss need not cancel. Example: 1200 beats
        // 1200, giving 1216 and 1184.
        newRating(winner, loser, 1.0) to newRating(loser, winner, 0.0)
    }
}
