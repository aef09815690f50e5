// Stand-in for the host editor's TransformedVector: a point, radius and rotation in source (image) space and in destination (screen) space, joined by a transformation.
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import kotlin.math.atan2
import kotlin.math.min
import ly.img.android.pesdk.backend.model.chunk.Recyclable

/**
 * The transformation maps source -> destination. Setting either side recomputes the other:
 * position by mapping the point, radius by `mapRadius`, rotation by adding (or subtracting) the
 * transformation's rotation angle. Relative source values are divided by the image width (x),
 * height (y) and shorter side (radius). Changing the transformation keeps the source side.
 */
class TransformedVector : Recyclable {
    private val transformation = Matrix()
    private val inverted = Matrix()
    private val point = FloatArray(2)
    private var imageWidth = 0
    private var imageHeight = 0

    var sourcePositionX = 0f
        private set
    var sourcePositionY = 0f
        private set
    var sourceRadius = 0f
        private set
    var sourceRotation = 0f
        private set

    var destinationPositionX = 0f
        private set
    var destinationPositionY = 0f
        private set
    private var dstRadius = 0f
    private var dstRotation = 0f

    var destinationRadius: Float
        get() = dstRadius
        set(value) = setDestination(destinationPositionX, destinationPositionY, value, dstRotation)

    var destinationRotation: Float
        get() = dstRotation
        set(value) = setDestination(destinationPositionX, destinationPositionY, dstRadius, value)

    val relativeSourcePositionX: Float
        get() = sourcePositionX / imageWidth

    val relativeSourcePositionY: Float
        get() = sourcePositionY / imageHeight

    var relativeSourceRadiusShortSide: Float
        get() = sourceRadius / min(imageWidth, imageHeight)
        set(value) {
            sourceRadius = value * min(imageWidth, imageHeight)
            updateDestination()
        }

    /** Stores a copy of [transformation] (null = identity) and the image size. */
    fun updateTransformation(transformation: Matrix?, imageWidth: Int, imageHeight: Int) {
        if (transformation != null) this.transformation.set(transformation) else this.transformation.reset()
        this.transformation.invert(inverted)
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        updateDestination()
    }

    fun setRelativeSource(x: Float, y: Float, radius: Float, rotation: Float) {
        sourcePositionX = x * imageWidth
        sourcePositionY = y * imageHeight
        sourceRadius = radius * min(imageWidth, imageHeight)
        sourceRotation = rotation
        updateDestination()
    }

    fun setSource(x: Float, y: Float) {
        sourcePositionX = x
        sourcePositionY = y
        updateDestination()
    }

    fun setDestination(x: Float, y: Float, radius: Float = destinationRadius, rotation: Float = destinationRotation) {
        destinationPositionX = x
        destinationPositionY = y
        dstRadius = radius
        dstRotation = rotation
        point[0] = x
        point[1] = y
        inverted.mapPoints(point)
        sourcePositionX = point[0]
        sourcePositionY = point[1]
        sourceRadius = inverted.mapRadius(radius)
        sourceRotation = rotation - rotationOf(transformation)
    }

    fun setDestinationPosition(x: Float, y: Float) = setDestination(x, y)

    fun setDestinationPositionOffset(dx: Float, dy: Float) = setDestination(destinationPositionX + dx, destinationPositionY + dy)

    private fun updateDestination() {
        point[0] = sourcePositionX
        point[1] = sourcePositionY
        transformation.mapPoints(point)
        destinationPositionX = point[0]
        destinationPositionY = point[1]
        dstRadius = transformation.mapRadius(sourceRadius)
        dstRotation = sourceRotation + rotationOf(transformation)
    }

    private fun rotationOf(matrix: Matrix): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
    }

    override fun recycle() {}

    companion object {
        @JvmStatic
        fun obtain(): TransformedVector = TransformedVector()
    }
}
