// Stand-in for the host editor's EditorShowState: where the image is shown on screen (the whole image is visible).
package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class EditorShowState : StateObservable() {
    val imageRect = Rect()

    fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        dispatchEvent("EditorShowState.TRANSFORMATION")
    }

    fun obtainVisibleImageRegion(): MultiRect = MultiRect.obtain(
        imageRect.left.toFloat(), imageRect.top.toFloat(), imageRect.right.toFloat(), imageRect.bottom.toFloat()
    )

    fun getVisibleImageRegion(transformation: Transformation, result: MultiRect): MultiRect {
        result.set(0f, 0f, imageRect.width().toFloat(), imageRect.height().toFloat())
        transformation.mapRect(result)
        return result
    }

    fun obtainImageToScreenTransformation(): Transformation = Transformation.obtain().apply {
        setTranslate(imageRect.left.toFloat(), imageRect.top.toFloat())
    }
}
