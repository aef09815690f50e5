// Stand-in for the host editor's TransformedMotionEvent: one touch gesture fed step by step with screen pointer positions, and its movement since the last checkpoint.
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import kotlin.math.atan2
import kotlin.math.hypot
import ly.img.android.pesdk.backend.model.chunk.Recyclable

/**
 * One object per gesture. The constructor is the gesture's first step (a checkpoint); feed
 * further steps with [update] and end it with [release]. Positions are screen positions
 * (`floatArrayOf(x, y)` per pointer); [getPosition] maps them into the image (source) space with
 * [screenToImage] (identity when null), [screenEvent] keeps them in screen space.
 */
class TransformedMotionEvent(vararg points: FloatArray, private val screenToImage: Matrix? = null) {
    val screenEvent = ScreenMotionEvent(*points)

    val isCheckpoint: Boolean
        get() = screenEvent.isCheckpoint

    val isRelease: Boolean
        get() = screenEvent.isRelease

    val pointerCount: Int
        get() = screenEvent.pointerCount

    fun getPosition(index: Int): FloatArray = screenEvent.getPosition(index).also { screenToImage?.mapPoints(it) }

    fun update(vararg points: FloatArray) = screenEvent.update(*points)

    fun release() = screenEvent.release()
}

/**
 * The gesture in screen space. A step is a checkpoint when it is the first one, follows a
 * release, or has another pointer count than the step before; the checkpoint stores the start
 * positions and clears the fixed centre point.
 */
class ScreenMotionEvent(vararg points: FloatArray) {
    private var positions: Array<FloatArray> = emptyArray()
    private var startPositions: Array<FloatArray> = emptyArray()
    private var started = false
    private var hasFixedCenter = false
    private var fixedCenterX = 0f
    private var fixedCenterY = 0f

    var isCheckpoint = false
        private set

    var isRelease = false
        private set

    val pointerCount: Int
        get() = positions.size

    init {
        update(*points)
    }

    fun update(vararg points: FloatArray) {
        val checkpoint = !started || isRelease || points.size != positions.size
        positions = Array(points.size) { floatArrayOf(points[it][0], points[it][1]) }
        started = true
        isRelease = false
        isCheckpoint = checkpoint
        if (checkpoint) {
            startPositions = Array(positions.size) { positions[it].copyOf() }
            hasFixedCenter = false
        }
    }

    /** Marks the end of the gesture; the positions stay those of the last step. */
    fun release() {
        isRelease = true
        isCheckpoint = false
    }

    fun getPosition(index: Int): FloatArray = positions[index].copyOf()

    /** Until the next checkpoint the gesture scales and rotates around (x, y) and its centre stays in place. */
    fun setFixedCenterPoint(x: Float, y: Float) {
        hasFixedCenter = true
        fixedCenterX = x
        fixedCenterY = y
    }

    fun obtainTransformDifference(): TransformDiff {
        val diff = TransformDiff()
        val nowX = positions.map { it[0] }.average().toFloat()
        val nowY = positions.map { it[1] }.average().toFloat()
        val startX = startPositions.map { it[0] }.average().toFloat()
        val startY = startPositions.map { it[1] }.average().toFloat()
        diff.moveX = nowX - startX
        diff.moveY = nowY - startY
        if (hasFixedCenter) {
            diff.centerX = fixedCenterX
            diff.centerY = fixedCenterY
            diff.setVectors(nowX - fixedCenterX, nowY - fixedCenterY, startX - fixedCenterX, startY - fixedCenterY)
        } else {
            diff.centerX = startX
            diff.centerY = startY
            diff.xDiff = diff.moveX
            diff.yDiff = diff.moveY
            if (positions.size >= 2) {
                diff.setVectors(
                    positions[1][0] - positions[0][0], positions[1][1] - positions[0][1],
                    startPositions[1][0] - startPositions[0][0], startPositions[1][1] - startPositions[0][1]
                )
            }
        }
        return diff
    }
}

/**
 * Difference of a gesture since its checkpoint. Without a fixed centre point: [xDiff]/[yDiff] is
 * the movement of the pointers' centre, and with two or more pointers [scale], [angleDiff] and
 * [distance] come from the vector pointer 0 -> pointer 1 (with one pointer: 1, 0, 0). With a fixed
 * centre point: [xDiff]/[yDiff] are 0 and [scale], [angleDiff], [distance] come from the vector
 * fixed centre -> pointers' centre. [angleDiff] is in degrees, in [-180, 180).
 * [centerX]/[centerY] is the fixed centre point or the pointers' centre at the checkpoint,
 * [moveX]/[moveY] the movement of the pointers' centre (both used by [orthogonalDistanceTo]).
 */
class TransformDiff : Recyclable {
    var xDiff = 0f
        internal set
    var yDiff = 0f
        internal set
    var scale = 1f
        internal set
    var angleDiff = 0f
        internal set
    var distance = 0f
        internal set
    var centerX = 0f
        internal set
    var centerY = 0f
        internal set
    var moveX = 0f
        internal set
    var moveY = 0f
        internal set

    internal fun setVectors(nowX: Float, nowY: Float, startX: Float, startY: Float) {
        distance = hypot(nowX, nowY)
        scale = distance / hypot(startX, startY)
        val degrees = Math.toDegrees((atan2(nowY, nowX) - atan2(startY, startX)).toDouble()).toFloat()
        angleDiff = ((degrees % 360f) + 540f) % 360f - 180f
    }

    override fun recycle() {}
}

/**
 * How far the gesture moved along the line from its centre through (x, y): the movement of the
 * pointers' centre projected onto the unit vector from [TransformDiff.centerX]/[TransformDiff.centerY] to (x, y).
 */
fun orthogonalDistanceTo(diff: TransformDiff, x: Float, y: Float): Float {
    val dx = x - diff.centerX
    val dy = y - diff.centerY
    return (diff.moveX * dx + diff.moveY * dy) / hypot(dx, dy)
}
