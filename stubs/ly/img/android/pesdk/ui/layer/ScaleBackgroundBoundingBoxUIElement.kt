// Stand-in for the host editor's ScaleBackgroundBoundingBoxUIElement: a rotated box with corner thumbs and an optional background padding thumb, drawn on the UI canvas.
package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The box lives in world (source) space: centre [setPos], size [setSize] and rotation [setRotation]
 * (degrees) are all in that space, and the world transformation maps it to the screen.
 * Thumbs (world positions): the 4 corners of the rotated box, and, when enabled, the padding
 * thumb at the middle of the right edge pushed outwards by relativeBackgroundSize * the box's
 * longer side (the sprite radius, which the background margin is relative to).
 * A thumb is touched when its screen position is within 24 dp of the point.
 */
class ScaleBackgroundBoundingBoxUIElement(@DrawableRes private val paddingThumbRes: Int) {
    private val worldTransformation = Matrix()
    private var centerX = 0f
    private var centerY = 0f
    private var rotation = 0f
    private var width = 0f
    private var height = 0f
    private var enableBackgroundAdjustThumbs = false
    private var relativeBackgroundSize = 0f

    @ColorInt
    private var outlineColor = DEFAULT_COLOR

    private val edgeThumbs = listOf(
        EdgeUIElement(ELEMENT_EDGE_TOP_LEFT),
        EdgeUIElement(ELEMENT_EDGE_TOP_RIGHT),
        EdgeUIElement(ELEMENT_EDGE_BOTTOM_RIGHT),
        EdgeUIElement(ELEMENT_EDGE_BOTTOM_LEFT),
    )
    private val paddingThumb = EdgeUIElement(ELEMENT_ADJUST_BACKGROUND)
    private val paddingThumbBitmap: Bitmap? by lazy { BitmapFactory.decodeResource(StateHandler.appContext.resources, paddingThumbRes) }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val density: Float
        get() = StateHandler.appContext.resources.displayMetrics.density

    fun setWorldTransformation(transformation: Matrix) {
        worldTransformation.set(transformation)
    }

    fun setPos(x: Float, y: Float) {
        centerX = x
        centerY = y
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    fun setEnableBackgroundAdjustThumbs(enable: Boolean) {
        enableBackgroundAdjustThumbs = enable
    }

    fun setRelativeBackgroundSize(size: Float) {
        relativeBackgroundSize = size
    }

    /** The outline becomes black on a light [color] and white on a dark one. */
    fun makeContrastTo(@ColorInt color: Int) {
        val luminance = (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f
        outlineColor = if (luminance > 0.5f) Color.BLACK else Color.WHITE
    }

    fun resetContrast() {
        outlineColor = DEFAULT_COLOR
    }

    /** A vector whose source is the box's world space and whose destination is the screen. */
    fun obtainLocalToWorldTransformedVector(): TransformedVector = TransformedVector.obtain().also {
        it.updateTransformation(worldTransformation, 0, 0)
    }

    /** The thumb whose screen position is nearest to the screen [point], if within reach. */
    fun getTouchedElement(point: FloatArray): EdgeUIElement? {
        val reach = TOUCH_REACH_IN_DP * density
        var nearest: EdgeUIElement? = null
        var nearestDistance = reach
        for (thumb in activeThumbs()) {
            val screen = toScreen(thumb)
            val distance = hypot(screen[0] - point[0], screen[1] - point[1])
            if (distance <= nearestDistance) {
                nearest = thumb
                nearestDistance = distance
            }
        }
        return nearest
    }

    fun draw(canvas: Canvas) {
        val thumbs = activeThumbs()
        val path = Path()
        edgeThumbs.forEachIndexed { index, thumb ->
            val screen = toScreen(thumb)
            if (index == 0) path.moveTo(screen[0], screen[1]) else path.lineTo(screen[0], screen[1])
        }
        path.close()
        paint.color = outlineColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2 * density
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.FILL
        for (thumb in thumbs) {
            val screen = toScreen(thumb)
            val bitmap = paddingThumbBitmap
            if (thumb === paddingThumb && bitmap != null) {
                canvas.drawBitmap(bitmap, screen[0] - bitmap.width / 2f, screen[1] - bitmap.height / 2f, null)
            } else {
                canvas.drawCircle(screen[0], screen[1], THUMB_RADIUS_IN_DP * density, paint)
            }
        }
    }

    /** Places the thumbs (world space) for the current box and returns the ones in use. */
    private fun activeThumbs(): List<EdgeUIElement> {
        val halfWidth = width / 2f
        val halfHeight = height / 2f
        place(edgeThumbs[0], -halfWidth, -halfHeight)
        place(edgeThumbs[1], halfWidth, -halfHeight)
        place(edgeThumbs[2], halfWidth, halfHeight)
        place(edgeThumbs[3], -halfWidth, halfHeight)
        if (!enableBackgroundAdjustThumbs) return edgeThumbs
        place(paddingThumb, halfWidth + relativeBackgroundSize * max(width, height), 0f)
        return edgeThumbs + paddingThumb
    }

    private fun place(thumb: EdgeUIElement, localX: Float, localY: Float) {
        val radians = Math.toRadians(rotation.toDouble())
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()
        thumb.worldX = centerX + localX * cos - localY * sin
        thumb.worldY = centerY + localX * sin + localY * cos
    }

    private fun toScreen(thumb: EdgeUIElement): FloatArray =
        floatArrayOf(thumb.worldX, thumb.worldY).also { worldTransformation.mapPoints(it) }

    companion object {
        const val ELEMENT_EDGE_TOP_LEFT = 0
        const val ELEMENT_EDGE_TOP_RIGHT = 1
        const val ELEMENT_EDGE_BOTTOM_RIGHT = 2
        const val ELEMENT_EDGE_BOTTOM_LEFT = 3
        const val ELEMENT_ADJUST_BACKGROUND = 4

        private const val DEFAULT_COLOR = Color.WHITE
        private const val TOUCH_REACH_IN_DP = 24f
        private const val THUMB_RADIUS_IN_DP = 6f
    }
}
