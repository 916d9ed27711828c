/*
 * Holds one session's mutable state: a seeded board, team positions, whose turn it is, the turn
 * count and the winner. Callers draw a card for the current cell, report the outcome through
 * apply, then call advanceTurn. Apply moves a team but never changes whose turn it is.
 */
package com.renvotro.radio.feature.games.krokodil

import kotlin.random.Random

/** Session state of a Krokodil game. */
class KrokodilGame(
    teams: List<KrokodilTeam>,
    val boardSize: Int = 40,
    val timerSeconds: Int = 60,
    val difficulty: String = "any",
    seed: Long? = null,
    val bank: KrokodilWordBank,
) {
    /**
     * A null seed picks a random positive value. Generating again with this seed and size gives
     * the same board.
     */
    val seed: Long = seed ?: Random.nextLong(1L, Long.MAX_VALUE)
    val board: List<KrokodilCell> = KrokodilBoard.generate(maxOf(10, boardSize), this.seed)
    /**
     * Positions change by replacing entries with copies, so KrokodilTeam objects read earlier keep
     * their old positions.
     */
    private val _teams: MutableList<KrokodilTeam> = teams.toMutableList()
    val teams: List<KrokodilTeam> get() = _teams

    var currentTeamIndex: Int = 0
        private set
    var turnsCount: Int = 0
        private set
    var winnerId: Int? = null
        private set
    val finishIndex: Int get() = maxOf(10, boardSize) - 1

    init { bank.resetUsed() }

    val currentTeam: KrokodilTeam get() = _teams[currentTeamIndex]
    val winner: KrokodilTeam? get() = winnerId?.let { id -> _teams.firstOrNull { it.id == id } }
    val isFinished: Boolean get() = winnerId != null
    /**
     * Clamping to finishIndex keeps a too-large position from indexing past the board.
     */
    val currentCell: KrokodilCell get() = board[minOf(currentTeam.position, finishIndex)]

    /** Draw a card for the current team's cell; [chosen] is the picked category, if any. */
    fun draw(chosen: KrokodilWordCategory? = null): KrokodilDraw? {
        val kind = currentCell.kind
        // When the bank has no card, draw returns null instead of a KrokodilDraw.
        val word = bank.cardFor(kind, chosen, difficulty) ?: return null
        return KrokodilDraw(word, word.category, kind)
    }

    /** Apply a turn result. On SUCCESS the team [moverTeamId] advances one cell; returns true when it reaches the finish. */
    fun apply(result: KrokodilTurnResult, moverTeamId: Int?): Boolean {
        turnsCount += 1
        if (result == KrokodilTurnResult.SUCCESS && moverTeamId != null) {
            // An unknown team id still counts the turn, but it moves nobody and returns false.
            val idx = _teams.indexOfFirst { it.id == moverTeamId }
            if (idx < 0) { return false }
            // Moves stop at finishIndex: with 40 cells, a team at 38 moves to 39 and wins.
            val newPos = minOf(_teams[idx].position + 1, finishIndex)
            _teams[idx] = _teams[idx].copy(position = newPos)
            if (newPos >= finishIndex) {
                winnerId = _teams[idx].id
                return true
            }
        }
        return false
    }

    fun advanceTurn() {
        // With no teams the index stays put; otherwise it wraps, e.g. from 2 to 0 with three
        // teams.
        if (_teams.isEmpty()) { return }
        currentTeamIndex = (currentTeamIndex + 1) % _teams.size
    }
}
