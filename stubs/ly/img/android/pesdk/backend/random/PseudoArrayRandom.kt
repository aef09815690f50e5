// Stand-in for the host editor's PseudoArrayRandom: picks a seeded random element of the array the lambda returns at each draw.
package ly.img.android.pesdk.backend.random

class PseudoArrayRandom<T>(private val array: () -> Array<T>) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): T = array().let { it[random.next(it.size)] }
}
