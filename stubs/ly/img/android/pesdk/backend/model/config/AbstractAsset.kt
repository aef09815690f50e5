// Stand-in for the host editor's AbstractAsset: an asset with an id, parcelled as that id; equal by class and id.
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

abstract class AbstractAsset : Parcelable {
    val id: String

    /** The class under which AssetConfig groups this asset. */
    abstract val configType: Class<out AbstractAsset>

    /** The editor version a legacy asset belongs to, null for current assets. */
    open val legacyVersion: SemVersion? = null

    constructor(id: String) {
        this.id = id
    }

    constructor(parcel: Parcel) {
        id = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as AbstractAsset).id == id

    override fun hashCode() = id.hashCode()
}
