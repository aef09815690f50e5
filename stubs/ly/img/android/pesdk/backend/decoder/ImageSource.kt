// Stand-in for the host editor's ImageSource: a drawable resource, decoded once (at file pixel size) on first use.
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class ImageSource private constructor(@DrawableRes private val resourceId: Int) : Parcelable {

    // inScaled = false keeps the file's pixels, so cap insets given in image pixels match the bitmap.
    private val decoded: Bitmap? by lazy {
        BitmapFactory.decodeResource(
            StateHandler.appContext.resources,
            resourceId,
            BitmapFactory.Options().apply { inScaled = false }
        )
    }

    fun getBitmap(): Bitmap? = decoded

    override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId

    override fun hashCode() = resourceId

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) = ImageSource(source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ImageSource?>(size)
        }
    }
}
