/*
 * Coordinate step offsets for knight, diagonal and orthogonal moves; the king's eight neighbour
 * steps join both direction lists.
 */
package com.renvotro.radio.feature.chess

internal val knightDeltas = listOf(1 to 2, 2 to 1, 2 to -1, 1 to -2, -1 to -2, -2 to -1, -2 to 1, -1 to 2)
internal val diagDirs = listOf(1 to 1, 1 to -1, -1 to 1, -1 to -1)
internal val orthoDirs = listOf(1 to 0, -1 to 0, 0 to 1, 0 to -1)
internal val kingDeltas = diagDirs + orthoDirs
