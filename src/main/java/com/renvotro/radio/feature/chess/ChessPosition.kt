/*
 * Holds one chess position as a 64-square array plus side to move, castling rights, en passant
 * target and move counters, and derives moves and results from it. makeMove returns a new position
 * built on a copy of the board rather than changing this one. Moves come in two stages: pseudo
 * generates piece moves without regard to self-check, and legalMoves plays each one and drops
 * those that leave the mover's king attacked, using isAttacked. The game-end queries rebuild the
 * legal move list on each call.
 */
package com.renvotro.radio.feature.chess

import kotlin.math.abs

/**
 * Rules / state engine (index = rank*8+file, a1=0 … h8=63).
 */
class ChessPosition(
    val board: Array<Piece?>,
    val turn: PieceColor,
    val castling: CastlingRights,
    val enPassant: Int?, // target square if a pawn just double-pushed
    val halfMove: Int = 0,
    val fullMove: Int = 1,
) {
    /**
     * Returns null for indices outside 0..63 as well as for empty squares, so callers can probe
     * without a bounds check.
     */
    fun pieceAt(i: Int): Piece? = if (i in 0..63) board[i] else null

    /**
     * Scans the board for the king of colour c and returns -1 when it is absent, which inCheck
     * treats as not in check.
     */
    private fun kingSquare(c: PieceColor): Int {
        for (i in board.indices) {
            val p = board[i]
            if (p?.type == PieceType.KING && p.color == c) return i
        }
        return -1
    }

    /**
     * Looks outward from sq for pieces of colour by that could reach it, so it also works for
     * empty squares, as the castling checks need. Example: for e4 attacked by White, the pawn
     * check looks at d3 and f3.
     */
    fun isAttacked(sq: Int, by: PieceColor): Boolean {
        val f = fileOf(sq); val r = rankOf(sq)
        // Pawns. A White pawn attacks diagonally upward (+1 rank); a Black pawn diagonally downward (-1 rank),
        // so a square is attacked by `by` when it lies one step the other way from it.
        val dir = if (by == PieceColor.WHITE) 1 else -1
        for (df in intArrayOf(-1, 1)) {
            val ff = f + df; val rr = r - dir
            if (valid(ff, rr)) pieceAt(idx(ff, rr)).let { if (it?.color == by && it.type == PieceType.PAWN) return true }
        }
        // Knights
        for ((df, dr) in knightDeltas) { val ff = f + df; val rr = r + dr; if (valid(ff, rr)) pieceAt(idx(ff, rr)).let { if (it?.color == by && it.type == PieceType.KNIGHT) return true } }
        // King (adjacent)
        for (df in -1..1) for (dr in -1..1) { if (df == 0 && dr == 0) continue
            val ff = f + df; val rr = r + dr; if (valid(ff, rr)) pieceAt(idx(ff, rr)).let { if (it?.color == by && it.type == PieceType.KING) return true }
        }
        // Sliders
        if (ray(f, r, diagDirs, by, setOf(PieceType.BISHOP, PieceType.QUEEN))) return true
        if (ray(f, r, orthoDirs, by, setOf(PieceType.ROOK, PieceType.QUEEN))) return true
        return false
    }

    /**
     * Walks each direction from (f, r) to the first occupied square, and only that piece counts,
     * so a nearer piece of either colour blocks the ray.
     */
    private fun ray(f: Int, r: Int, dirs: List<Pair<Int, Int>>, by: PieceColor, types: Set<PieceType>): Boolean {
        for ((df, dr) in dirs) {
            var ff = f + df; var rr = r + dr
            while (valid(ff, rr)) {
                val p = pieceAt(idx(ff, rr))
                if (p != null) { if (p.color == by && p.type in types) return true; break }
                ff += df; rr += dr
            }
        }
        return false
    }

    fun inCheck(c: PieceColor): Boolean { val k = kingSquare(c); return k >= 0 && isAttacked(k, c.opponent) }

    // Pseudo-legal moves for the piece at `i`
    private fun pseudo(i: Int): List<Move> {
        // Moves here may leave the mover's own king in check; legalMoves filters those out.
        val p = pieceAt(i) ?: return emptyList()
        val f = fileOf(i); val r = rankOf(i)
        val out = ArrayList<Move>()
        when (p.type) {
            PieceType.PAWN -> {
                val dir = if (p.color == PieceColor.WHITE) 1 else -1
                val start = if (p.color == PieceColor.WHITE) 1 else 6
                val promoRank = if (p.color == PieceColor.WHITE) 7 else 0
                if (valid(f, r + dir) && pieceAt(idx(f, r + dir)) == null) {
                    addPawn(out, i, idx(f, r + dir), promoRank)
                    // The double push is only tried inside the single-push branch, so both squares
                    // ahead must be empty, e.g. e2 (12) to e4 (28).
                    if (r == start && pieceAt(idx(f, r + 2 * dir)) == null) out.add(Move(i, idx(f, r + 2 * dir)))
                }
                for (df in intArrayOf(-1, 1)) {
                    val ff = f + df; val rr = r + dir
                    if (!valid(ff, rr)) continue
                    val t = pieceAt(idx(ff, rr))
                    // A diagonal square gives a capture of an enemy piece, or an en passant move
                    // when it equals the enPassant target.
                    if (t != null && t.color != p.color) addPawn(out, i, idx(ff, rr), promoRank)
                    else if (enPassant != null && enPassant == idx(ff, rr)) out.add(Move(i, idx(ff, rr)))
                }
            }
            PieceType.KNIGHT -> pseudoStep(f, r, p, out, i, knightDeltas)
            PieceType.BISHOP -> pseudoSlide(f, r, p, out, i, diagDirs)
            PieceType.ROOK -> pseudoSlide(f, r, p, out, i, orthoDirs)
            PieceType.QUEEN -> pseudoSlide(f, r, p, out, i, diagDirs + orthoDirs)
            PieceType.KING -> {
                pseudoStep(f, r, p, out, i, kingDeltas)
                // castling, kingside and queenside
                val rank = if (p.color == PieceColor.WHITE) 0 else 7
                // Castling is only considered with the king on its e-file home square, which
                // idx(4, rank) gives as 4 for White and 60 for Black.
                if (i == idx(4, rank)) {
                    val opp = p.color.opponent
                    val kside = if (p.color == PieceColor.WHITE) castling.whiteKing else castling.blackKing
                    val qside = if (p.color == PieceColor.WHITE) castling.whiteQueen else castling.blackQueen
                    // Castling is refused while in check. Kingside needs f and g empty and
                    // unattacked; queenside needs b, c and d empty, but only c and d unattacked.
                    if (!inCheck(p.color)) {
                        if (kside && pieceAt(idx(5, rank)) == null && pieceAt(idx(6, rank)) == null &&
                            !isAttacked(idx(5, rank), opp) && !isAttacked(idx(6, rank), opp)
                        ) out.add(Move(i, idx(6, rank)))
                        // b, c and d files must be empty and the king's *transit* squares must be safe
                        if (qside && pieceAt(idx(1, rank)) == null && pieceAt(idx(2, rank)) == null && pieceAt(idx(3, rank)) == null &&
                            !isAttacked(idx(3, rank), opp) && !isAttacked(idx(2, rank), opp)
                        ) out.add(Move(i, idx(2, rank)))
                    }
                }
            }
        }
        return out
    }

    private fun pseudoStep(f: Int, r: Int, p: Piece, out: ArrayList<Move>, from: Int, deltas: List<Pair<Int, Int>>) {
        for ((df, dr) in deltas) {
            val ff = f + df; val rr = r + dr
            if (valid(ff, rr)) { val t = pieceAt(idx(ff, rr)); if (t == null || t.color != p.color) out += Move(from, idx(ff, rr)) }
        }
    }

    /**
     * Adds each empty square and the first enemy square in each direction, then stops at any
     * piece.
     */
    private fun pseudoSlide(f: Int, r: Int, p: Piece, out: ArrayList<Move>, from: Int, dirs: List<Pair<Int, Int>>) {
        for ((df, dr) in dirs) {
            var ff = f + df; var rr = r + dr
            while (valid(ff, rr)) {
                val t = pieceAt(idx(ff, rr))
                if (t == null) out += Move(from, idx(ff, rr))
                else { if (t.color != p.color) out += Move(from, idx(ff, rr)); break }
                ff += df; rr += dr
            }
        }
    }

    /**
     * On the promotion rank, one move per promotion piece is added, so a single pawn step yields
     * four moves.
     */
    private fun addPawn(out: MutableList<Move>, from: Int, to: Int, promoRank: Int) {
        if (rankOf(to) == promoRank) listOf(PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT).forEach { out += Move(from, to, it) }
        else out += Move(from, to)
    }

    /** All legal moves for the side to move. */
    fun legalMoves(): List<Move> {
        val out = ArrayList<Move>()
        for (i in 0..63) {
            val p = board[i] ?: continue
            if (p.color != turn) continue
            // Each pseudo move is played on a new position and kept only if the mover's king, of
            // colour turn, is not attacked afterwards.
            for (m in pseudo(i)) {
                val after = makeMove(m)
                if (!after.inCheck(turn)) out += m          // mover's king not left in check
            }
        }
        return out
    }

    /**
     * Builds the full legal list, then keeps only the moves starting at i.
     */
    fun legalFrom(i: Int): List<Move> = legalMoves().filter { it.from == i }

    fun makeMove(m: Move): ChessPosition {
        val b = board.copyOf()
        // An empty from square returns this position unchanged, with the turn not switched.
        val moving = b[m.from] ?: return this
        val f = fileOf(m.from); val tf = fileOf(m.to); val tr = rankOf(m.to)
        val captured = b[m.to]

        var isEp = false
        // En passant is a pawn landing on the empty enPassant target; the captured pawn sits on
        // the target file at the mover's starting rank, e.g. e5 (36) to d6 (43) clears d5 (35).
        if (moving.type == PieceType.PAWN) {
            // en passant capture
            if (enPassant != null && enPassant == m.to && captured == null) { isEp = true; b[idx(tf, rankOf(m.from))] = null }
        }

        b[m.to] = moving; b[m.from] = null
        // Any pawn reaching rank 0 or 7 is replaced, and a move with no promotion piece becomes a
        // queen.
        if (moving.type == PieceType.PAWN && (tr == 7 || tr == 0)) {
            b[m.to] = Piece(m.promotion ?: PieceType.QUEEN, moving.color)
        }
        // castling rook move
        if (moving.type == PieceType.KING && abs(tf - f) == 2) {
            // A king moving two files is castling: toward the g file the rook goes from h to f,
            // otherwise from a to d.
            val rank = rankOf(m.from)
            if (tf == 6) { b[idx(5, rank)] = b[idx(7, rank)]; b[idx(7, rank)] = null }
            else { b[idx(3, rank)] = b[idx(0, rank)]; b[idx(0, rank)] = null }
        }

        // castling rights
        val cr = castling.copy()
        if (moving.type == PieceType.KING) { if (moving.color == PieceColor.WHITE) { cr.whiteKing = false; cr.whiteQueen = false } else { cr.blackKing = false; cr.blackQueen = false } }
        fun touch(s: Int) { when (s) { idx(0, 0) -> cr.whiteQueen = false; idx(7, 0) -> cr.whiteKing = false; idx(0, 7) -> cr.blackQueen = false; idx(7, 7) -> cr.blackKing = false } }
        // Clearing by both from and to drops a right when its rook leaves its corner square or
        // something lands there.
        touch(m.from); touch(m.to)

        // A double push sets the target to the skipped square, e.g. e2 (12) to e4 (28) gives
        // idx(4, 2) = 20 (e3); any other move clears it.
        val ep = if (moving.type == PieceType.PAWN && abs(tr - rankOf(m.from)) == 2) idx(f, (rankOf(m.from) + tr) / 2) else null
        val reset = moving.type == PieceType.PAWN || captured != null || isEp
        // The half-move counter restarts after pawn moves and captures, and the full-move number
        // grows after Black moves.
        return ChessPosition(b, turn.opponent, cr, ep, if (reset) 0 else halfMove + 1, if (turn == PieceColor.BLACK) fullMove + 1 else fullMove)
    }

    fun isCheckmate(): Boolean = inCheck(turn) && legalMoves().isEmpty()
    fun isStalemate(): Boolean = !inCheck(turn) && legalMoves().isEmpty()
    /**
     * With no legal moves, the side to move loses if in check, otherwise it is a draw. This is
     * tested before the 100 half-move draw, and null means play continues.
     */
    fun outcome(): GameOutcome? = when {
        legalMoves().isEmpty() -> if (inCheck(turn)) if (turn == PieceColor.WHITE) GameOutcome.BLACK_WINS else GameOutcome.WHITE_WINS else GameOutcome.DRAW
        halfMove >= 100 -> GameOutcome.DRAW
        else -> null
    }

    companion object {
        fun fileOf(i: Int) = i % 8
        fun rankOf(i: Int) = i / 8
        fun idx(f: Int, r: Int) = r * 8 + f
        /**
         * valid must guard idx, because off-board coordinates can map to a real index: idx(8, 0)
         * is 8, the a2 square.
         */
        fun valid(f: Int, r: Int) = f in 0..7 && r in 0..7

        /**
         * White fills ranks 0 and 1 and Black ranks 6 and 7, with the back pieces in file order a
         * to h.
         */
        fun initial(): ChessPosition {
            val back = listOf(PieceType.ROOK, PieceType.KNIGHT, PieceType.BISHOP, PieceType.QUEEN, PieceType.KING, PieceType.BISHOP, PieceType.KNIGHT, PieceType.ROOK)
            val b = arrayOfNulls<Piece>(64)
            for (f in 0..7) {
                b[idx(f, 0)] = Piece(back[f], PieceColor.WHITE); b[idx(f, 1)] = Piece(PieceType.PAWN, PieceColor.WHITE)
                b[idx(f, 6)] = Piece(PieceType.PAWN, PieceColor.BLACK); b[idx(f, 7)] = Piece(back[f], PieceColor.BLACK)
            }
            return ChessPosition(b, PieceColor.WHITE, CastlingRights(), null)
        }
    }
}
