/*
 * Builds the board as cells 0 through finish. A bag of kinds is filled with fixed counts, shuffled
 * with the seeded generator, and read out in order for the inner cells. Start and finish are
 * always PANTOMIME.
 */
package com.renvotro.radio.feature.games.krokodil

import kotlin.math.roundToInt

/**
 * Procedural board. Playable cells `1..size-2`
 * get a weighted kind mix (FREE_CHOICE ~10%, ALL_PLAY ~7.5%, remainder split
 * evenly across the three fixed kinds), shuffled deterministically by [seed].
 */
object KrokodilBoard {
    fun generate(size: Int, seed: Long): List<KrokodilCell> {
        // Boards are never shorter than 10 cells, so a size of 3 still yields indices 0..9.
        val boardSize = maxOf(10, size)
        val finish = boardSize - 1
        val rng = KrokodilSeededRng(seed)
        val interior = finish

        // With size 40: interior 39, freeChoice round(3.9)=4, allPlay round(2.925)=3, fixed 32,
        // giving 11 PANTOMIME, 11 EXPLAIN and 10 DRAW.
        val freeChoice = maxOf(2, (interior * 0.10).roundToInt())
        val allPlay = maxOf(1, (interior * 0.075).roundToInt())
        val fixed = maxOf(0, interior - freeChoice - allPlay)
        val base = fixed / 3
        val rem = fixed % 3

        val bag = mutableListOf<KrokodilCellKind>()
        // The remainder goes first to PANTOMIME, then to EXPLAIN, while DRAW only gets base.
        repeat(base + (if (rem > 0) 1 else 0)) { bag += KrokodilCellKind.PANTOMIME }
        repeat(base + (if (rem > 1) 1 else 0)) { bag += KrokodilCellKind.EXPLAIN }
        repeat(base) { bag += KrokodilCellKind.DRAW }
        repeat(freeChoice) { bag += KrokodilCellKind.FREE_CHOICE }
        repeat(allPlay) { bag += KrokodilCellKind.ALL_PLAY }

        val kinds = rng.shuffled(bag)

        fun kindFor(cell: Int): KrokodilCellKind {
            if (kinds.isEmpty()) return KrokodilCellKind.PANTOMIME
            // Cell n reads shuffled entry n-1, so the same seed always gives the same layout.
            return kinds[(cell - 1) % kinds.size]
        }

        return (0..finish).map {
            KrokodilCell(index = it, kind = if (it in 1 until finish) kindFor(it) else KrokodilCellKind.PANTOMIME)
        }
    }
}
