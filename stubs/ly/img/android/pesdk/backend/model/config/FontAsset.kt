// Stand-in for the host editor's FontAsset: a font id and its path in the app's assets, loaded as a Typeface on first use.
package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class FontAsset(id: String, val fontPath: String) : AbstractAsset(id) {

    override val configType: Class<out AbstractAsset>
        get() = FontAsset::class.java

    /** The font from the app's assets; Typeface.DEFAULT when there is no path. */
    val typeface: Typeface by lazy {
        if (fontPath.isEmpty()) Typeface.DEFAULT else Typeface.createFromAsset(StateHandler.appContext.assets, fontPath)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(fontPath)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(source: Parcel) = FontAsset(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FontAsset?>(size)
        }
    }
}
