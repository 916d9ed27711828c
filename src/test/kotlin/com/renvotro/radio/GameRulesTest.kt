/*
 * Checks the pure rules under the games, with no app or server involved: chess move generation and
 * results, the chess bot, Elo updates, the seeded Krokodil board, and the checks for cities and
 * for words made from given letters. Chess positions are built square by square from algebraic
 * names. Each test builds only the pieces it needs, plays moves with makeMove, and reads back
 * pieces, rights or the outcome.
 */
package com.renvotro.radio

import com.renvotro.radio.feature.chess.CastlingRights
import com.renvotro.radio.feature.chess.ChessBot
import com.renvotro.radio.feature.chess.ChessElo
import com.renvotro.radio.feature.chess.ChessPosition
import com.renvotro.radio.feature.chess.ChessPosition.Companion.idx
import com.renvotro.radio.feature.chess.GameOutcome
import com.renvotro.radio.feature.chess.Move
import com.renvotro.radio.feature.chess.Piece
import com.renvotro.radio.feature.chess.PieceColor.BLACK
import com.renvotro.radio.feature.chess.PieceColor.WHITE
import com.renvotro.radio.feature.chess.PieceType
import com.renvotro.radio.feature.chess.PieceType.KING
import com.renvotro.radio.feature.chess.PieceType.PAWN
import com.renvotro.radio.feature.chess.PieceType.QUEEN
import com.renvotro.radio.feature.chess.PieceType.ROOK
import com.renvotro.radio.feature.games.Turn
import com.renvotro.radio.feature.games.cityRefusal
import com.renvotro.radio.feature.games.nextLetter
import com.renvotro.radio.feature.games.wordFits
import com.renvotro.radio.feature.games.krokodil.KrokodilBoard
import com.renvotro.radio.feature.games.krokodil.KrokodilCellKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the games rest on: chess, Elo, the Krokodil board, cities and words. */
class GameRulesTest {
    /**
     * A square name becomes idx(file, rank), both counted from zero; for example "e1" gives idx(4,
     * 0) and "h8" gives idx(7, 7).
     */
    private fun sq(name: String) = idx(name[0] - 'a', name[1] - '1')

    /**
     * Builds a board holding only the listed pieces. Castling rights are whatever CastlingRights()
     * gives by default, and ep names the en passant square.
     */
    private fun position(turn: com.renvotro.radio.feature.chess.PieceColor, vararg pieces: Pair<String, Piece>, ep: String? = null, halfMove: Int = 0) =
        ChessPosition(arrayOfNulls<Piece>(64).also { b -> pieces.forEach { (s, p) -> b[sq(s)] = p } }, turn,
            CastlingRights(), ep?.let(::sq), halfMove)

    @Test fun castlingMovesTheRookAndIsBarredThroughCheck() {
        val p = position(WHITE, "e1" to Piece(KING, WHITE), "h1" to Piece(ROOK, WHITE), "e8" to Piece(KING, BLACK))
        // The king's two-square move is the castle: the rook must land on f1, and the king-side
        // right is gone afterwards.
        val castled = p.makeMove(Move(sq("e1"), sq("g1")))
        assertEquals(Piece(ROOK, WHITE), castled.pieceAt(sq("f1")))
        assertFalse(castled.castling.whiteKing)
        val attacked = position(WHITE, "e1" to Piece(KING, WHITE), "h1" to Piece(ROOK, WHITE), "e8" to Piece(KING, BLACK), "f8" to Piece(ROOK, BLACK))
        // The black rook on f8 attacks f1, which the king must cross, so g1 is not offered.
        assertFalse(attacked.legalFrom(sq("e1")).any { it.to == sq("g1") })
    }

    @Test fun enPassantCapturesThePassedPawn() {
        val p = position(BLACK, "e1" to Piece(KING, WHITE), "e8" to Piece(KING, BLACK), "d7" to Piece(PAWN, BLACK), "e5" to Piece(PAWN, WHITE))
            .makeMove(Move(sq("d7"), sq("d5")))
        // The double step d7 to d5 leaves d6 as the en passant square.
        assertEquals(sq("d6"), p.enPassant)
        val after = p.makeMove(p.legalFrom(sq("e5")).single { it.to == sq("d6") })
        // The captured pawn is removed from d5, even though the capturing pawn lands on d6.
        assertNull(after.pieceAt(sq("d5")))
        assertEquals(Piece(PAWN, WHITE), after.pieceAt(sq("d6")))
    }

    @Test fun mateStalemateAndFiftyMoves() {
        // The rook on a8 checks along the eighth rank. g8 is on that rank, and the white king on
        // g6 covers g7 and h7, so black has no escape.
        val mate = position(BLACK, "h8" to Piece(KING, BLACK), "g6" to Piece(KING, WHITE), "a8" to Piece(ROOK, WHITE))
        assertTrue(mate.isCheckmate())
        assertEquals(GameOutcome.WHITE_WINS, mate.outcome())
        // The black king on h8 is not in check. The queen covers g8, g7 and h7, so black has no
        // legal move.
        val stale = position(BLACK, "h8" to Piece(KING, BLACK), "f7" to Piece(KING, WHITE), "g6" to Piece(QUEEN, WHITE))
        assertTrue(stale.isStalemate())
        assertEquals(GameOutcome.DRAW, stale.outcome())
        // With halfMove at 99, one quiet rook move makes 100 half-moves, the fifty-move limit, so
        // the outcome becomes a draw.
        val quiet = position(WHITE, "e1" to Piece(KING, WHITE), "e8" to Piece(KING, BLACK), "a1" to Piece(ROOK, WHITE), halfMove = 99)
        assertNull(quiet.outcome())
        assertEquals(GameOutcome.DRAW, quiet.makeMove(Move(sq("a1"), sq("a2"))).outcome())
    }

    @Test fun pawnPromotesToAQueen() {
        val p = position(WHITE, "e1" to Piece(KING, WHITE), "a8" to Piece(KING, BLACK), "h7" to Piece(PAWN, WHITE))
        // A Move that names no piece still promotes, and it promotes to a queen.
        assertEquals(Piece(PieceType.QUEEN, WHITE), p.makeMove(Move(sq("h7"), sq("h8"))).pieceAt(sq("h8")))
    }

    @Test fun botTakesAHangingQueen() {
        val p = position(BLACK, "e1" to Piece(KING, WHITE), "d4" to Piece(QUEEN, WHITE), "h8" to Piece(KING, BLACK), "d8" to Piece(ROOK, BLACK))
        // The rook takes the undefended white queen on d4.
        assertEquals(Move(sq("d8"), sq("d4")), ChessBot.bestMove(p, 900))
    }

    @Test fun eloUpdates() {
        // At equal ratings the first player gains 16 and the other loses 16: K = 32 times the 0.5
        // shortfall. A draw at equal ratings changes nothing.
        assertEquals(1216 to 1184, ChessElo.update(1200, 1200, draw = false))
        assertEquals(1200 to 1200, ChessElo.update(1200, 1200, draw = true))
        assertEquals(16, ChessElo.kFactor(2100))
        // Beating a far weaker player was already expected, so the gain stays below the full K of
        // 16.
        assertTrue(ChessElo.newRating(2100, 1500, 1.0) - 2100 < 16)
    }

    @Test fun krokodilBoardMixIsFixedBySeed() {
        val board = KrokodilBoard.generate(40, 7L)
        assertEquals(40, board.size)
        // Indices 1 to 38 leave the first and last cells out of the mix counts.
        val inner = board.subList(1, 39).map { it.kind }
        assertTrue(inner.count { it == KrokodilCellKind.FREE_CHOICE } in 3..4)
        assertTrue(inner.count { it == KrokodilCellKind.ALL_PLAY } in 2..3)
        assertTrue(inner.count { it == KrokodilCellKind.DRAW } >= 9)
        // The same seed gives an equal board, and a different seed gives a different one.
        assertEquals(board, KrokodilBoard.generate(40, 7L))
        assertNotEquals(board, KrokodilBoard.generate(40, 8L))
        // A requested size of 3 still yields 10 cells.
        assertEquals(10, KrokodilBoard.generate(3, 1L).size)
    }

    @Test fun citiesFollowTheLastLetter() {
        assertEquals('к', nextLetter("Бишкек"))
        // A final "ы" is skipped, so the letter before it counts.
        assertEquals('т', nextLetter("Алматы"))
        val turns = listOf(Turn(true, "Бишкек"))
        assertNull(cityRefusal("Каракол", turns))
        // The refusal names the needed letter in upper case.
        assertEquals("Город должен начинаться на «К»", cityRefusal("Ош", turns))
        val played = listOf(Turn(true, "Токмок"), Turn(false, "Каракол"), Turn(true, "Лондон"), Turn(false, "Нарын"))
        // A repeat is caught whatever its letter case and whichever side played the city.
        assertEquals("Этот город уже был", cityRefusal("нарын", played))
    }

    @Test fun wordsUseOnlyTheGivenLetters() {
        // Letter case is ignored.
        assertTrue(wordFits("рот", "ПРОГРАММИСТ"))
        // Two М are allowed because the given word has two.
        assertTrue(wordFits("ГРАММ", "ПРОГРАММИСТ"))
        // The word needs two П, and the given word has only one.
        assertFalse(wordFits("ПАПА", "ПРОГРАММИСТ"))
        // Two letters are refused even though both are available, so length is checked too.
        assertFalse(wordFits("ом", "ПРОГРАММИСТ"))
        // К does not occur in the given word.
        assertFalse(wordFits("кот", "ПРОГРАММИСТ"))
    }
}
