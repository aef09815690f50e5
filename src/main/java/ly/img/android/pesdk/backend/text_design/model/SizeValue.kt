/*
 * Holds a width and height pair whose arithmetic operators each build a new SizeValue, combining
 * the two sides field by field or applying one scalar to both fields. Instances compare and hash
 * by their two values.
 */
package ly.img.android.pesdk.backend.text_design.model

import androidx.annotation.FloatRange
import androidx.annotation.Size

import ly.img.android.pesdk.backend.model.ImageSize

/**
 * Simple class for size: which holds width and height.
 */
class SizeValue(@FloatRange(from = 0.0) var width: Float, @FloatRange(from = 0.0) var height: Float) {

    /**
     * Only indices 0 and 1 are read, so an array shorter than two throws.
     */
    constructor(@Size(2) size: FloatArray) : this(size[0], size[1])

    constructor(@Size(2) size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())

    companion object {

        @JvmField
        val ZERO = SizeValue(0F, 0F)
    }

    /**
     * Get the aspect ration, where
     * aspect < 1 for portrait
     * aspect = 1 for square
     * aspect > 1 for landscape
     */
    fun aspect(): Float {
        // For example, 1920 by 1080 gives about 1.78, which is landscape.
        return width / height
    }

    operator fun plus(size: SizeValue) = SizeValue(
        this.width + size.width,
        this.height + size.height
    )

    operator fun plus(size: Float) = SizeValue(
        this.width + size,
        this.height + size
    )

    operator fun minus(size: Float) = SizeValue(
        this.width - size,
        this.height - size
    )

    operator fun minus(size: SizeValue) = SizeValue(
        this.width - size.width,
        this.height - size.height
    )

    /**
     * Multiplies width by width and height by height, so 2x3 times 4x5 gives 8x15.
     */
    operator fun times(size: SizeValue) = SizeValue(
        this.width * size.width,
        this.height * size.height
    )

    operator fun times(size: Float) = SizeValue(
        this.width * size,
        this.height * size
    )

    operator fun div(size: SizeValue) = SizeValue(
        this.width / size.width,
        this.height / size.height
    )

    operator fun div(size: Float) = SizeValue(
        this.width / size,
        this.height / size
    )

    /**
     * True when either side is zero, so a 5 by 0 size counts as zero.
     */
    fun isZero() = width == ZERO.width || height == ZERO.height

    override fun toString(): String {
        return "SizeValue{ width=$width, height=$height }"
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SizeValue

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes both fields with the factor 31, so sizes that are equal also hash the same.
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }
}
