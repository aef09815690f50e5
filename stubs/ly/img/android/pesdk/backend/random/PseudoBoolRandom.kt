// Stand-in for the host editor's PseudoBoolRandom: a seeded boolean that is true with probability trueWeight / (trueWeight + falseWeight).
package ly.img.android.pesdk.backend.random

class PseudoBoolRandom(private val trueWeight: Int = 1, private val falseWeight: Int = 1) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): Boolean = random.next(trueWeight + falseWeight) < trueWeight
}
