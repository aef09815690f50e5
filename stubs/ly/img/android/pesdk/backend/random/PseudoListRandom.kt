// Stand-in for the host editor's PseudoListRandom: picks a seeded random element of the list the lambda returns at each draw.
package ly.img.android.pesdk.backend.random

class PseudoListRandom<T>(private val list: () -> List<T>) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): T = random.pickNext(list())
}
