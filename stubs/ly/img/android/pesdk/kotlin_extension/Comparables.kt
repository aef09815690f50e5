// Stand-in for the host editor's comparison helpers: butMin = at least minimum, butMax = at most maximum.
package ly.img.android.pesdk.kotlin_extension

fun <T : Comparable<T>> butMin(value: T, minimum: T): T = if (value < minimum) minimum else value

fun <T : Comparable<T>> butMax(value: T, maximum: T): T = if (value > maximum) maximum else value

@JvmName("butMinOf")
fun <T : Comparable<T>> T.butMin(minimum: T): T = butMin(this, minimum)

@JvmName("butMaxOf")
fun <T : Comparable<T>> T.butMax(maximum: T): T = butMax(this, maximum)
