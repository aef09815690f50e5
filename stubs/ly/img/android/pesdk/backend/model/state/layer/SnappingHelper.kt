// Stand-in for the host editor's SnappingHelper: snaps nothing, so every value passes through unchanged and no guides are drawn.
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector

@Suppress("UNUSED_PARAMETER")
class SnappingHelper(
    snapRangeInDp: Float,
    padLeft: Float,
    padTop: Float,
    padRight: Float,
    padBottom: Float,
    snapToHorizontalCenter: Boolean,
    snapToVerticalCenter: Boolean,
    rotationSnapPoints: FloatArray,
    stateHandler: StateHandler,
) {
    val appliedOffsetX = 0f
    val appliedOffsetY = 0f

    fun hasOffset(): Boolean = false

    fun reset() {}

    fun drawSnappingGuides(canvas: Canvas, spriteVector: TransformedVector, spriteBounds: MultiRect, rotatedSpriteBounds: MultiRect, visibleImageRegion: MultiRect) {}

    fun mapXToSnapSystem(x: Float, imageBounds: MultiRect, spriteBounds: MultiRect): Float = x

    fun mapYToSnapSystem(y: Float, imageBounds: MultiRect, spriteBounds: MultiRect): Float = y

    fun mapXFromSnapSystem(x: Float, imageBounds: MultiRect, spriteBounds: MultiRect): Float = x

    fun mapYFromSnapSystem(y: Float, imageBounds: MultiRect, spriteBounds: MultiRect): Float = y

    fun mapRotationToSnapSystem(rotation: Float, distance: Float): Float = rotation

    fun mapRotationFromSnapSystem(rotation: Float, distance: Float, isActive: Boolean): Float = rotation
}
