package com.renvotro.radio.feature.games.krokodil

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Word cards loaded from bundled JSON (assets/krokodil_words.json), grouped by
 * category.
 *
 * `usedTexts` tracks which cards were already drawn (cleared by resetUsed()),
 * biasing toward unseen cards in the chosen category+difficulty pool before
 * recycling the whole pool.
 */
class KrokodilWordBank private constructor(
    private val byCategory: Map<KrokodilWordCategory, List<KrokodilWord>>,
    val version: Int,
) {

    private val usedTexts = mutableSetOf<String>()

    val isEmpty: Boolean get() = byCategory.values.all { it.isEmpty() }

    fun resetUsed() {
        usedTexts.clear()
    }

    /**
     * Draws the next card for a category+difficulty. Difficulty "any" (the
     * default) pools every difficulty in the category; an unmatched difficulty
     * falls back to the whole category. Prefers not-yet-used cards, then
     * recycles the full pool.
     */
    fun nextCard(category: KrokodilWordCategory, difficulty: String = "any"): KrokodilWord? {
        val categoryCards = byCategory[category] ?: emptyList()
        if (categoryCards.isEmpty()) return null
        val pool = if (difficulty == "any") categoryCards
        else categoryCards.filter { it.difficulty == difficulty }.ifEmpty { categoryCards }
        // Used cards are tracked by text, so two cards with the same text, even in different
        // categories, count as one once either is drawn.
        var unused = pool.filter { it.text !in usedTexts }
        if (unused.isEmpty()) {
            // Whole pool already shown once; clear just this subset and replay.
            usedTexts -= pool.map { it.text }.toSet()
            unused = pool
        }
        val asked = unused.randomOrNull() ?: pool.randomOrNull() ?: return null
        usedTexts += asked.text
        return asked
    }

    /**
     * Draws a card for a cell: a kind with a fixed category always uses it,
     * otherwise the chosen category or, if none, a random one.
     */
    fun cardFor(
        kind: KrokodilCellKind,
        chosen: KrokodilWordCategory? = null,
        difficulty: String = "any",
    ): KrokodilWord? {
        kind.fixedCategory?.let { return nextCard(it, difficulty) }
        // A randomly picked category with no cards yields null, even if other categories have
        // cards.
        val category = chosen ?: KrokodilWordCategory.entries.random()
        return nextCard(category, difficulty)
    }

    companion object {
        /**
         * Unknown keys are skipped; otherwise any extra field would throw and, through the catch
         * below, leave the bank empty.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /** Parse the bundled pack from assets. Broken/missing assets degrade gracefully. */
        fun load(context: Context): KrokodilWordBank = try {
            val raw = context.assets.open("krokodil_words.json")
                .bufferedReader()
                .use { it.readText() }
            val pack = json.decodeFromString<Pack>(raw)
            val all = pack.words.map {
                KrokodilWord(
                    category = KrokodilWordCategory.fromRaw(it.category),
                    difficulty = it.difficulty,
                    text = it.text,
                    forbiddenWords = it.forbiddenWords,
                )
            }
            // Categories with no words get no map entry; nextCard treats that the same as an empty
            // list.
            KrokodilWordBank(all.groupBy { it.category }, pack.version)
        } catch (_: Exception) {
            // Any failure, such as a missing asset or malformed JSON, gives an empty bank with
            // version 0, so isEmpty is true.
            KrokodilWordBank(emptyMap(), 0)
        }
    }

    @Serializable
    private data class Pack(val version: Int = 0, val words: List<Dto> = emptyList())

    @Serializable
    private data class Dto(
        val category: String = "pantomime",
        val difficulty: String = "normal",
        val text: String = "",
        @SerialName("forbidden_words") val forbiddenWords: List<String> = emptyList(),
    )
}
