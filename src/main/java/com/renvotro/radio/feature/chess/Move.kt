/*
 * A move between board indices, with promotion set only for promoting pawn moves.
 */
package com.renvotro.radio.feature.chess

data class Move(val from: Int, val to: Int, val promotion: PieceType? = null)
