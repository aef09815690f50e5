/*
 * Draws a tinted frame of up to four image bands along the edges of a text block. Each band's
 * thickness is its relative inset scaled by the block width, then times that edge's fill rate.
 * render sizes the insets, sets the tint on a lazily built paint, then reuses one pooled rectangle
 * for the top, left, right and bottom bands in that order. It recycles all pooled rectangles at
 * the end. The companion holds four preset configurations.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import kotlin.LazyThreadSafetyMode

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Any image may be null to leave that edge empty; a fill rate is the fraction of the matching
 * inset a band covers, 1 meaning the full inset.
 */
class TextDesignEqualWidthBackground(
    val topImage: ImageSource? = null,
    val leftImage: ImageSource? = null,
    val rightImage: ImageSource? = null,
    val bottomImage: ImageSource? = null,
    val topImageFillRate: Float = 1f,
    val leftImageFillRate: Float = 1f,
    val rightImageFillRate: Float = 1f,
    val bottomImageFillRate: Float = 1f
) : TextDesignBackground {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first render must not race across threads;
     * bitmap filtering and anti-aliasing smooth the scaled images.
     */
    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().also {
            it.isFilterBitmap = true
            it.isAntiAlias = true
        }
    }

    override fun render(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect, @ColorInt color: Int, pseudoRandom: PseudoRandom
    ) {
        // Insets are relative to the width, so all four sides scale by size.width; for example, a
        // relative top of 0.1 at width 300 becomes 30.
        val insets = MultiRect.obtain(relativeInsets).scaleSize(size.width)
        val targetRect = MultiRect.obtain(0f, 0f, size.width, size.height)

        // The tint is set before any band is drawn, so every band in this call uses the same
        // color.
        paint.setTintColorFilter(color)

        // The rectangle is reset from targetRect before each band, so the bands do not depend on
        // each other and overlap at the corners.
        val bandRect = MultiRect.obtain()

        topImage?.let { imageSource ->
            bandRect.set(targetRect)
            // The top band spans the full width; a top inset of 30 with fill rate 0.8 gives a band
            // 24 high.
            bandRect.bottom = targetRect.top + insets.top * topImageFillRate

            canvas.drawImage(imageSource, bandRect, paint, ImageDrawMode.CENTER)
        }

        leftImage?.let { imageSource ->
            bandRect.set(targetRect)
            // The left band spans the full height, reaching inward from the left edge by inset
            // times fill rate.
            bandRect.right = targetRect.left + insets.left * leftImageFillRate

            canvas.drawImage(imageSource, bandRect, paint, ImageDrawMode.CENTER)
        }

        rightImage?.let { imageSource ->
            bandRect.set(targetRect)
            // The right band is measured inward from the right edge, so it always ends at the
            // block's right side.
            bandRect.left = targetRect.right - insets.right * rightImageFillRate

            canvas.drawImage(imageSource, bandRect, paint, ImageDrawMode.CENTER)
        }

        bottomImage?.let { imageSource ->
            bandRect.set(targetRect)
            // The bottom band is measured upward from the bottom edge, with the same rule as the
            // top.
            bandRect.top = targetRect.bottom - insets.bottom * bottomImageFillRate

            canvas.drawImage(imageSource, bandRect, paint, ImageDrawMode.CENTER)
        }

        // The pooled rectangles are handed back here and must not be used after this point.
        insets.recycle()
        targetRect.recycle()
        bandRect.recycle()
    }

    companion object {
        /**
         * In the presets, left and right always share one image, and an edge given no image stays
         * empty because its field keeps the null default.
         */
        val backgrounds = arrayOf(
            TextDesignEqualWidthBackground(
                topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
                leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
                rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
                topImageFillRate = 0.8f,
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.8f
            ),
            TextDesignEqualWidthBackground(
                leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
                rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f
            ),
            TextDesignEqualWidthBackground(
                topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
                topImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f
            ),
            TextDesignEqualWidthBackground(
                topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
                leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
                rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
                topImageFillRate = 0.1f,
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f
            )
        )
    }
}
