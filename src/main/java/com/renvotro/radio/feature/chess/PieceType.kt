/*
 * Piece kinds with lowercase letters; from matches either letter case and returns null otherwise.
 */
package com.renvotro.radio.feature.chess

enum class PieceType(val letter: Char) { PAWN('p'), KNIGHT('n'), BISHOP('b'), ROOK('r'), QUEEN('q'), KING('k');
    companion object { fun from(ch: Char) = entries.firstOrNull { it.letter == ch.lowercaseChar() } }
}
