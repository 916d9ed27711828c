/*
 * Runs a chess game in which the user plays white by tapping squares and a bot replies as black,
 * with all game state kept in remembered Compose state holders. A tap first selects a white piece
 * and highlights its legal targets, and a second tap on a target applies the move. That move flips
 * the side to move, which restarts the effect that computes and applies the bot's reply.
 * refreshEnd runs after each applied move to set the status text and the over flag. The two
 * buttons end the game or reset every holder directly.
 */
package com.renvotro.radio.feature.chess

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Шахматы с ботом: доска RT, ход игрока кликом, ход бота по [playerElo]. */
@Composable
fun ChessScreen(nav: NavController, playerElo: Int = ChessElo.START) {
    val pos = remember { mutableStateOf(ChessPosition.initial()) }
    // Holds -1 when nothing is selected; otherwise it holds a board index produced by
    // ChessPosition.idx.
    val selected = remember { mutableIntStateOf(-1) }
    // Destination squares of the selected piece, kept empty whenever selected is -1, so tap can
    // test a target with a single set lookup.
    val legalTargets = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val lastMove = remember { mutableStateOf<Move?>(null) }
    val status = remember { mutableStateOf("Ваш ход") }
    val over = remember { mutableStateOf(false) }
    val botThinking = remember { mutableStateOf(false) }

    // true, если партия закончена
    fun refreshEnd(): Boolean {
        val out = pos.value.outcome()
        if (out != null) {
            over.value = true
            status.value = when (out) {
                GameOutcome.WHITE_WINS -> "Мат! Вы выиграли"
                GameOutcome.BLACK_WINS -> "Мат. Вы проиграли"
                // Only stalemate gets its own wording; any other drawn outcome shows a generic
                // draw message.
                GameOutcome.DRAW -> if (pos.value.isStalemate()) "Пат — ничья" else "Ничья"
            }
            return true
        }
        if (pos.value.inCheck(pos.value.turn)) {
            status.value = if (pos.value.turn == PieceColor.WHITE) "Вам шах" else "Шах боту"
        }
        return false
    }

    // ход бота (чёрные)
    LaunchedEffect(pos.value.turn, over.value) {
        if (!over.value && pos.value.turn == PieceColor.BLACK) {
            botThinking.value = true
            status.value = "Бот думает…"
            delay(400)
            // The search runs on the Default dispatcher, so the main thread keeps drawing while
            // the bot thinks.
            val best = withContext(Dispatchers.Default) {
                ChessBot.bestMove(pos.value, playerElo)
            }
            botThinking.value = false
            // A null result means the bot has no move, and the refreshEnd call that follows then
            // reports the outcome.
            if (best != null) {
                pos.value = pos.value.makeMove(best)
                lastMove.value = best
                selected.intValue = -1
                legalTargets.value = emptySet()
            }
            if (!refreshEnd()) status.value = "Ваш ход"
        }
    }

    fun tap(sq: Int) {
        // Taps are ignored after the game ends, while it is black's turn, and while the bot is
        // computing.
        if (over.value || pos.value.turn != PieceColor.WHITE || botThinking.value) return
        val sel = selected.intValue
        if (sel >= 0 && legalTargets.value.contains(sq)) {
            // ход
            val move = pos.value.legalFrom(sel).firstOrNull { it.to == sq } ?: return
            val withPromo = if (move.promotion != null) move.copy(promotion = PieceType.QUEEN) else move
            pos.value = pos.value.makeMove(withPromo)
            lastMove.value = withPromo
            selected.intValue = -1
            legalTargets.value = emptySet()
            refreshEnd()
        } else {
            // Tapping another white piece moves the selection to it, while tapping an empty or
            // black square clears it.
            val p = pos.value.pieceAt(sq)
            if (p != null && p.color == PieceColor.WHITE) {
                selected.intValue = sq
                legalTargets.value = pos.value.legalFrom(sq).map { it.to }.toSet()
            } else {
                selected.intValue = -1
                legalTargets.value = emptySet()
            }
        }
    }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ScreenHeader("Шахматы", nav)
        Text("Соперник: Бот", color = Rt.textSecondary)
        Text(status.value, color = Rt.accentSoft, fontSize = 16.sp, fontWeight = FontWeight.Bold)

        // Доска 8x8
        LazyVerticalGrid(
            columns = GridCells.Fixed(8),
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
        ) {
            items(64) { vidx ->
                // vidx: ряд сверху (8) -> row 0..7 соответствует rank 7..0
                val row = vidx / 8
                val file = vidx % 8
                val rank = 7 - row
                val sq = ChessPosition.idx(file, rank)
                // A square is light when file + rank is odd, so file 0, rank 0 (sum 0) is dark.
                val light = (file + rank) % 2 == 1
                val isTarget = legalTargets.value.contains(sq)
                val isLast = lastMove.value?.let { it.from == sq || it.to == sq } ?: false
                val isSel = selected.intValue == sq
                // Selection takes precedence over the last-move highlight, which in turn takes
                // precedence over the square color.
                val bg = when {
                    isSel -> Rt.accent
                    isLast -> Rt.accentSoft.copy(alpha = 0.3f)
                    light -> Rt.accent.copy(alpha = 0.55f)
                    else -> Color(0xFF777777)   // тёмная клетка: средне-серая, на ней видны и белые, и чёрные фигуры
                }
                Box(
                    Modifier
                        .aspectRatio(1f)
                        .background(bg)
                        .clickable { tap(sq) },
                    contentAlignment = Alignment.Center
                ) {
                    val piece = pos.value.pieceAt(sq)
                    // The target dot appears only on empty squares, so a capture target gets no
                    // marker beyond its piece.
                    if (piece != null) {
                        Text(
                            GLYPH[piece.type] ?: "",
                            color = if (piece.color == PieceColor.WHITE) Color(0xFFF7F7F7) else Color(0xFF141414),
                            fontSize = 30.sp
                        )
                    } else if (isTarget) {
                        Box(Modifier.size(12.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.5f)))
                    }
                }
            }
        }

        Text("Вы (белые) · $playerElo", color = Rt.textSecondary)
        if (over.value) {
            // Resetting over to false restarts the bot effect, but white is to move, so the bot
            // stays idle.
            RtPrimaryButton("Новая партия", onClick = {
                pos.value = ChessPosition.initial()
                selected.intValue = -1
                legalTargets.value = emptySet()
                lastMove.value = null
                over.value = false
                botThinking.value = false
                status.value = "Ваш ход"
            }, modifier = Modifier.fillMaxWidth())
        } else {
            // Setting over blocks further taps and cancels a pending bot reply through the effect
            // key.
            RtOutlineButton("Сдаться", onClick = {
                over.value = true
                status.value = "Вы сдались"
            }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Both colors use the same outline glyphs; the text color set at the call site is what tells white
 * from black.
 */
private val GLYPH = mapOf(
    PieceType.KING to "♔", PieceType.QUEEN to "♕", PieceType.ROOK to "♖",
    PieceType.BISHOP to "♗", PieceType.KNIGHT to "♘", PieceType.PAWN to "♙"
)
