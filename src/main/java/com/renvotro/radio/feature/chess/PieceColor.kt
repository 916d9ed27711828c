/*
 * The two sides; opponent returns the other colour for turn switching and attack checks.
 */
package com.renvotro.radio.feature.chess

enum class PieceColor { WHITE, BLACK;
    val opponent get() = if (this == WHITE) BLACK else WHITE
}
