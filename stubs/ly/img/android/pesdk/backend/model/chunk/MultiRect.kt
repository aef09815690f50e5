// Stand-in for the host editor's MultiRect: a RectF with pooling-style helpers (pooling is plain allocation here).
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.min

class MultiRect private constructor(left: Float, top: Float, right: Float, bottom: Float) :
    RectF(left, top, right, bottom), Parcelable, Recyclable {

    /** Setting keeps left. */
    var width: Float
        get() = right - left
        set(value) {
            right = left + value
        }

    /** Setting keeps top. */
    var height: Float
        get() = bottom - top
        set(value) {
            bottom = top + value
        }

    val aspect: Double
        get() = width.toDouble() / height

    fun scaleSize(scale: Float): MultiRect = scaleSize(scale, scale)

    fun scaleSize(scaleX: Float, scaleY: Float): MultiRect {
        left *= scaleX
        right *= scaleX
        top *= scaleY
        bottom *= scaleY
        return this
    }

    fun addMargin(margin: Float): MultiRect {
        left -= margin
        top -= margin
        right += margin
        bottom += margin
        return this
    }

    fun setLeft(value: Float) {
        left = value
    }

    fun setTop(value: Float) {
        top = value
    }

    fun setRight(value: Float) {
        right = value
    }

    fun setBottom(value: Float) {
        bottom = value
    }

    override fun recycle() {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(left)
        dest.writeFloat(top)
        dest.writeFloat(right)
        dest.writeFloat(bottom)
    }

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun obtain(): MultiRect = MultiRect(0f, 0f, 0f, 0f)

        @JvmStatic
        fun obtain(rect: RectF): MultiRect = MultiRect(rect.left, rect.top, rect.right, rect.bottom)

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float): MultiRect = MultiRect(left, top, right, bottom)

        @JvmStatic
        fun permanent(left: Float, top: Float, right: Float, bottom: Float): MultiRect = MultiRect(left, top, right, bottom)

        @JvmStatic
        fun obtainIn(mark: RecyclerMark): MultiRect = obtain().also { mark.add(it) }

        /**
         * A rect of the aspect width/height, as large as fits into maxWidth x maxHeight, centred in
         * (0, 0, maxWidth, maxHeight). A zero width or height gives an empty rect at the centre.
         */
        @JvmStatic
        fun generateCenteredRect(width: Number, height: Number, maxWidth: Number, maxHeight: Number): MultiRect {
            val w = width.toDouble()
            val h = height.toDouble()
            val maxW = maxWidth.toDouble()
            val maxH = maxHeight.toDouble()
            val scale = if (w > 0 && h > 0) min(maxW / w, maxH / h) else 0.0
            val left = (maxW - w * scale) / 2
            val top = (maxH - h * scale) / 2
            return MultiRect(left.toFloat(), top.toFloat(), (left + w * scale).toFloat(), (top + h * scale).toFloat())
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiRect> {
            override fun createFromParcel(source: Parcel) =
                MultiRect(source.readFloat(), source.readFloat(), source.readFloat(), source.readFloat())

            override fun newArray(size: Int) = arrayOfNulls<MultiRect?>(size)
        }
    }
}
