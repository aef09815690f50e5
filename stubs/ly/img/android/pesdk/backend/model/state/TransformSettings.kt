// Stand-in for the host editor's TransformSettings: the image's horizontal flip; the crop is the whole image.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class TransformSettings : StateObservable() {
    var isHorizontalFlipped: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                dispatchEvent("TransformSettings.HORIZONTAL_FLIP")
            }
        }

    fun obtainFitRect(transformation: Transformation): MultiRect {
        val image = stateHandler!!.getStateModel(EditorShowState::class.java).imageRect
        return MultiRect.obtain(0f, 0f, image.width().toFloat(), image.height().toFloat()).also { transformation.mapRect(it) }
    }
}
