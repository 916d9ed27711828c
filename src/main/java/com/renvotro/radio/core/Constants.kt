/*
 * Holds shared constants; Moderation masks chat words by finding runs of letters and blanking
 * every run that contains a listed root.
 */
package com.renvotro.radio.core

object Constants {
    /** Chat moderation: words with a banned root are masked with asterisks. */
    object Moderation {
        private val bannedRoots = listOf("хуй", "хуе", "хуё", "пизд", "ебат", "ебал", "ёбан", "еблан", "бляд", "блят", "сука", "мудак", "пидор")
        /**
         * Matches runs of Unicode letters, so digits, spaces and punctuation end a word.
         */
        private val word = Regex("\\p{L}+")

        fun sanitize(text: String): String = word.replace(text) { m ->
            val lower = m.value.lowercase()
            // A lowercase substring test on each run: a root anywhere inside a longer word masks
            // the whole word, one asterisk per letter, so a seven-letter match gives seven
            // asterisks.
            if (bannedRoots.any { it in lower }) "*".repeat(m.value.length) else m.value
        }
    }
}
