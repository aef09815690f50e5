// Stand-in for the host editor's SeedRandom: a random source that can be re-seeded, plus the pool helper.
package ly.img.android.pesdk.backend.random

interface SeedRandom {
    var seed: Long
}

/** Adds this random to the pool (so the pool can set one seed on all) and returns it. */
fun <T : SeedRandom> T.alsoAddTo(pool: MutableCollection<SeedRandom>): T {
    pool.add(this)
    return this
}
