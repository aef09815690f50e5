// Stand-in for the host editor's PseudoRangeRandom: a seeded random value in the range (ends included) the lambda returns at each draw.
package ly.img.android.pesdk.backend.random

class PseudoRangeRandom(private val range: () -> IntRange) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): Int = random.next(range())
}
