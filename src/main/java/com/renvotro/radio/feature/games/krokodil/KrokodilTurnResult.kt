package com.renvotro.radio.feature.games.krokodil

/** Outcome of a single turn. */
enum class KrokodilTurnResult {
    /** Word guessed — the mover team advances one cell. */
    SUCCESS,
    /**
     * Only SUCCESS moves a team, and every result counts as a turn.
     */
    FAIL,
    FOUL,
    TIMEOUT
}
