// Stand-in for the host editor's Transformation: an android Matrix with pooling-style helpers (pooling is plain allocation here).
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

class Transformation : Matrix(), Recyclable {

    /** The inverse of this matrix (identity if it can't be inverted). */
    fun obtainInverted(): Transformation = Transformation().also { invert(it) }

    override fun recycle() {}

    companion object {
        @JvmStatic
        fun obtain(): Transformation = Transformation()
    }
}
