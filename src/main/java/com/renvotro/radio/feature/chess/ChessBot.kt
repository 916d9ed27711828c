/*
 * Chooses a move for the side to play: each legal root move is scored by a negamax alpha-beta
 * search on the resulting position, with the search depth taken from the rating and leaf positions
 * scored by material balance from the searching side's view.
 */
package com.renvotro.radio.feature.chess

/** Шахматный бот. Уровень силы задаётся глубиной поиска alpha-beta. */
object ChessBot {

    // Материальная оценка (стандартные веса)
    private val value = mapOf(
        PieceType.PAWN to 100, PieceType.KNIGHT to 320, PieceType.BISHOP to 330,
        PieceType.ROOK to 500, PieceType.QUEEN to 900, PieceType.KING to 20000,
    )

    /** Глубина поиска по рейтингу: < 1000 — 1, < 1200 — 2, < 1500 — 3, иначе — 4. */
    fun depthFor(elo: Int): Int = when {
        elo < 1000 -> 1
        elo < 1200 -> 2
        elo < 1500 -> 3
        else -> 4
    }

    /** Лучший ход для стороны, чей ход в [pos]. */
    fun bestMove(pos: ChessPosition, elo: Int): Move? {
        val moves = pos.legalMoves()
        if (moves.isEmpty()) return null
        // For example, elo 1100 gives depth 2, so the search covers each root move, then every
        // opponent reply, then material evaluation.
        val depth = depthFor(elo)
        var best = moves.first()
        // Starting from -Int.MAX_VALUE instead of Int.MIN_VALUE keeps the negated scores from
        // overflowing.
        var bestScore = -Int.MAX_VALUE
        for (m in moves) {
            val score = -negamax(pos.makeMove(m), depth - 1, -Int.MAX_VALUE, Int.MAX_VALUE - 1, pos.turn.opponent)
            // The strict comparison keeps the earliest of several equally scored moves.
            if (score > bestScore) { bestScore = score; best = m }
        }
        return best
    }

    private fun negamax(pos: ChessPosition, depth: Int, alpha: Int, beta: Int, color: PieceColor): Int {
        val moves = pos.legalMoves()
        if (moves.isEmpty()) {
            // This runs before the depth check, so mate and stalemate at a leaf get these scores
            // rather than a material count.
            return if (pos.inCheck(pos.turn)) -100_000 else 0   // мат / пат
        }
        if (depth == 0) return evaluate(pos, color)
        var a = alpha
        var best = -Int.MAX_VALUE
        for (m in moves) {
            val score = -negamax(pos.makeMove(m), depth - 1, -beta, -a, color.opponent)
            if (score > best) best = score
            if (best > a) a = best
            // Once the score reaches beta, the opponent will avoid this line, so the remaining
            // moves are skipped.
            if (a >= beta) break
        }
        return best
    }

    /** Оценка позиции с точки зрения [color] (положительно — лучше ему). */
    private fun evaluate(pos: ChessPosition, color: PieceColor): Int {
        var sum = 0
        for (p in pos.board) {
            if (p == null) continue
            val v = value[p.type] ?: 0
            sum += if (p.color == color) v else -v
        }
        return sum
    }
}
