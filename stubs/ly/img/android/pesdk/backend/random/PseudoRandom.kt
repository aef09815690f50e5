// Stand-in for the host editor's PseudoRandom: java.util.Random re-created from the (scrambled) seed, so a seed always gives the same sequence.
package ly.img.android.pesdk.backend.random

import java.util.Random

open class PseudoRandom(seed: Long = 0) : SeedRandom {
    private var random = Random(scramble(seed))

    /** Setting the seed restarts the sequence. */
    override var seed: Long = seed
        set(value) {
            field = value
            random = Random(scramble(value))
        }

    /** A value in 0 until n. */
    fun next(n: Int): Int = random.nextInt(n)

    /** A value in the range, both ends included. */
    fun next(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)

    fun <T> pickNext(list: List<T>): T = list[next(list.size)]

    // Neighbouring seeds (1, 2, 3) start java.util.Random almost alike; mixing the bits first (SplitMix64) makes them differ.
    private fun scramble(seed: Long): Long {
        var z = seed + -0x61c8864680b583ebL
        z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
        z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
        return z xor (z ushr 31)
    }
}
