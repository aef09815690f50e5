// Stand-in for the host editor's KParcelable: a Parcelable whose describeContents is 0.
package ly.img.android.pesdk.kotlin_extension

import android.os.Parcelable

interface KParcelable : Parcelable {
    override fun describeContents() = 0
}
