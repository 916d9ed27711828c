/*
 * Lists the five task kinds a cell can carry. Each kind has a Russian display title, and the three
 * fixed kinds also map to a matching word category.
 */
package com.renvotro.radio.feature.games.krokodil

enum class KrokodilCellKind {
    PANTOMIME, EXPLAIN, DRAW, FREE_CHOICE, ALL_PLAY;

    /**
     * Titles are string literals picked per kind by an exhaustive when.
     */
    val title: String
        get() = when (this) {
            PANTOMIME -> "Пантомима"
            EXPLAIN -> "Объясни"
            DRAW -> "Нарисуй"
            FREE_CHOICE -> "Свободный выбор"
            ALL_PLAY -> "Все играют"
        }

    /** Fixed word category, or null for FREE_CHOICE and ALL_PLAY. */
    val fixedCategory: KrokodilWordCategory?
        get() = when (this) {
            PANTOMIME -> KrokodilWordCategory.PANTOMIME
            EXPLAIN -> KrokodilWordCategory.EXPLAIN
            DRAW -> KrokodilWordCategory.DRAW
            FREE_CHOICE -> null
            ALL_PLAY -> null
        }
}
