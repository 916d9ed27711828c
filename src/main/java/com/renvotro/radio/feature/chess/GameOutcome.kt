/*
 * Results returned by ChessPosition.outcome, where null means play continues.
 */
package com.renvotro.radio.feature.chess

enum class GameOutcome { WHITE_WINS, BLACK_WINS, DRAW }
