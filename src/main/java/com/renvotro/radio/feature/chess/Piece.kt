/*
 * An immutable pairing of piece kind and side, stored per board square.
 */
package com.renvotro.radio.feature.chess

data class Piece(val type: PieceType, val color: PieceColor)
