package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * A single text line between two images, tinted like the text. Each image sits in a square as
 * high as the text, with a gap to the text; together they fill the row's width.
 */
class TextDesignRowImage(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    private val leftImage: ImageSource,
    private val rightImage: ImageSource
) : TextDesignRowSingle(words, width, attributes) {

    /**
     * The text's height h solves width = h * text aspect + 2 * h * (1 + gap), so the text sits
     * between the two squares of side h.
     */
    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val bounds = DrawableFont(element.font).boundsOf(element.text, fontSize)
        val rect = textFrame
        // Example: width 1000 and ink aspect 4 give height 1000 / (4 + 2.5) = 153.8. Each side
        // gives up 153.8 * 1.25 = 192.3, and the text gets 615.4, which is 4 * 153.8.
        val height = rect.width / (bounds.width / bounds.height + 2 * (1 + RELATIVE_GAP))
        bounds.recycle()
        // Each side gives up a square of the text's height plus the gap.
        rect.left += height * (1 + RELATIVE_GAP)
        rect.right -= height * (1 + RELATIVE_GAP)
        rect.height = height
        return rect
    }

    override fun render(canvas: Canvas) {
        // The text is drawn first, then the two images into the row's end squares.
        super.render(canvas)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // This tints the images with the text color.
        paint.setTintColorFilter(attributes.textColor)

        // With all insets 0 the row is exactly the text's height, so these squares match the ones
        // textFrame left free at the ends.
        val side = size.height
        val leftRect = MultiRect.obtain(0f, 0f, side, side)
        val rightRect = MultiRect.obtain(size.width - side, 0f, size.width, side)
        canvas.drawImage(leftImage, leftRect, paint, ImageDrawMode.FIT)
        canvas.drawImage(rightImage, rightRect, paint, ImageDrawMode.FIT)
        leftRect.recycle()
        rightRect.recycle()
    }

    private companion object {
        /**
         * The gap between an image and the text, relative to the text's height.
         */
        const val RELATIVE_GAP = 0.25f
    }
}
