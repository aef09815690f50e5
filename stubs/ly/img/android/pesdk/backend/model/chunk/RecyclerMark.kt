// Stand-in for the host editor's RecyclerMark: collects recyclables and recycles them all at once.
package ly.img.android.pesdk.backend.model.chunk

interface Recyclable {
    fun recycle()
}

class RecyclerMark : Recyclable {
    private val objects = ArrayList<Recyclable>()

    fun add(obj: Recyclable?) {
        if (obj != null) objects.add(obj)
    }

    override fun recycle() {
        objects.forEach { it.recycle() }
        objects.clear()
    }

    companion object {
        @JvmStatic
        fun obtain(): RecyclerMark = RecyclerMark()
    }
}
