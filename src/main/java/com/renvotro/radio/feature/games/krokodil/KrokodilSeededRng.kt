package com.renvotro.radio.feature.games.krokodil

/** Deterministic SplitMix64 RNG. */
class KrokodilSeededRng(seed: Long) {
    private var state = seed

    fun nextLong(): Long {
        // The state moves by a fixed constant on each call, so the same seed always gives the same
        // sequence.
        state += -7046029254386353131L // 0x9E3779B97F4A7C15 as signed
        var z = state
        z = (z xor (z ushr 30)) * (-4658895280553007687L) // 0xBF58476D1CE4E5B9
        z = (z xor (z ushr 27)) * (-7723592293110705685L) // 0x94D049BB133111EB
        return z xor (z ushr 31)
    }

    /** Value in `0 until bound`, or 0 when [bound] is not positive. */
    fun nextInt(bound: Int): Int {
        if (bound <= 0) { return 0 }
        // Dropping the top bit keeps the value non-negative before the modulo.
        val positive = (nextLong() ushr 1) // treat as 0..2^63-1
        return (positive % bound).toInt()
    }

    /**
     * This shuffles a copy from the end and leaves list unchanged. The same seed gives the same
     * order.
     */
    fun <T> shuffled(list: List<T>): List<T> {
        val a = list.toMutableList()
        var i = a.size - 1
        while (i >= 0) {
            val j = nextInt(i + 1)
            val tmp = a[i]
            a[i] = a[j]
            a[j] = tmp
            i -= 1
        }
        return a
    }
}
