package com.renvotro.radio.feature.chess

/** Права рокировки обеих сторон. */
data class CastlingRights(
    var whiteKing: Boolean = true,   // короткая белая
    var whiteQueen: Boolean = true,  // длинная белая
    var blackKing: Boolean = true,   // короткая чёрная
    var blackQueen: Boolean = true,  // длинная чёрная
)
