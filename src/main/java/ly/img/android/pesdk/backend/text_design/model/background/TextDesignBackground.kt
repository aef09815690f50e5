package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * Implementations draw within the area given by size; relativeInsets are fractions of the width,
 * not pixels.
 */
interface TextDesignBackground {

    /**
     * A method to render the background
     *
     * @param color Tint color applied to the background images
     */
    fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect,
               @ColorInt color: Int, pseudoRandom: PseudoRandom)

}
