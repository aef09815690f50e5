package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Paint.Align
import android.graphics.Rect
import android.text.TextPaint
import androidx.annotation.Size
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin
import kotlin.math.min

/**
 * This represents a single TextDesign Line
 *
 * @param words                  The words of this row
 * @param width                  The width of the line
 * @param attributes             The TextDesignAttributes of the parent TextDesignBlock
 * @param image                  The ImageSource to draw as mask
 * @param imageInsets            Insets defines where the text should start or end inside the Image
 * @param capInsets              The cap area of the image source which will not be resizable. Other areas will be resized like a STRETCH
 * @param backgroundColor        The color to fill the mask with
 * @param centerOffset           Vertical offset of centered text, relative to the text height
 * @param sizeToFitContent       Size the height to fit the content
 * @param textScaleFactor        The scale of the text
 * @param minimumHeight          The minimum height of the row
 * @param centeredVertically     Center the text vertically
 */
open class TextDesignRowMultiline(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    image: ImageSource?,
    imageInsets: MultiRect,
    capInsets: Rect? = null,
    backgroundColor: Int,
    var centerOffset: Float = 0f,
    var sizeToFitContent: Boolean = false,
    var textScaleFactor: Float = 0.95f,
    var minimumHeight: Float = 0f,
    var centeredVertically: Boolean = false
) :
    TextDesignRowMasked(
        words,
        width,
        attributes,
        image,
        imageInsets,
        capInsets,
        backgroundColor
    ) {

    private val textInBoundsDrawer: TextInBoundsDrawer by lazy {
        TextInBoundsDrawer().apply {
            // Words are never split across lines, and measuring uses the drawn glyph extent.
            inWordBreakAllowed = false
            useRealWidth = true
        }
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        val layoutElement =
            TextDesignElement(words[0], textFrame, attributes.font)
        layoutElement.frame.set(textFrame(layoutElement, MEASURE_FONT_SIZE))

        // A height of 1 or less is treated as unset, so the row takes its height from the insets
        // plus the text.
        if (sizeToFitContent || size.height <= 1f) {
            size.height = imageInsets.top + layoutElement.frame.height + imageInsets.bottom
        }
        // The minimum height is applied after content sizing, so it always wins over a smaller
        // fitted height.
        size.height = size.height.butMin(minimumHeight)

        return arrayListOf(layoutElement)
    }


     override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val result = MultiRect.obtain(frame)
        result.left += imageInsets.left
        result.right -= imageInsets.right

        val bounds = textBoundsOfElement(element)

        // Setup:
        // if sizeToFitContent == true
        // textHeight = imageInsets.top + scaled text height + imageInsets.bottom

        // if centeredVertically == true
        // text will vertically center in middle of image

        val textHeight = if (sizeToFitContent) {
            // With sizeToFitContent the vertical insets count toward the height used for
            // centering.
            imageInsets.top + bounds[1] + imageInsets.bottom
        } else {
            bounds[1]
        }

        if (centeredVertically) {
            // CENTER VERTICAL
            result.top = ((frame.height - textHeight) / 2) + imageInsets.top
        } else {
            // LEFT|CENTER|RIGHT
            when (attributes.alignment) {
                Align.LEFT -> {
                    result.top = frame.height - textHeight - imageInsets.bottom
                }
                Align.CENTER -> {
                    result.top = (frame.height - textHeight) / 2 + (textHeight * centerOffset)
                    result.left += (result.width - bounds[0]) / 2
                }
                Align.RIGHT -> {
                    result.top = imageInsets.top
                    // Right-aligned text ends at the inner right edge, left of the right inset.
                    result.left = result.right - bounds[0]
                }
                else -> {
                    // Only LEFT, CENTER and RIGHT are handled; any other Align value fails layout.
                    throw RuntimeException("Unsupported alignment mode")
                }
            }
        }

        // bounds[0] and bounds[1] are the scaled text width and height
        // bounds[2] means the scale to fit the width of this frame
        result.width = bounds[0]
        // The rectangle is resized to the scaled text, so the earlier right edge no longer matters
        // except as the anchor for RIGHT.
        result.height = bounds[1]

        return result
    }

    /**
     * Get the bounds of the text inside the image insets.
     *
     * @param layoutElement the element which to measure
     *
     * @return A [FloatArray] with (width, height, scale to fit the width)
     */
    @Size(3)
    protected fun textBoundsOfElement(
        layoutElement: TextDesignElement
    ): FloatArray {
        val bounds: MultiRect
        // The frame inside the image insets, a new rect that is recycled below.
        val maskInner = textFrame


        textInBoundsDrawer.setText(layoutElement.text, true, textStyleForFont(layoutElement.font))
        if (maskInner.height > 1f && !sizeToFitContent) {
            // A mask taller than 1 px fixes the aspect, so the text is re-wrapped to match it;
            // when sizing to content the height follows the text instead.
            textInBoundsDrawer.searchAndSetAspectFit(maskInner.aspect.toFloat())
        }
        bounds = textInBoundsDrawer.getRealBounds(MultiRect.obtain())

        // Scale maps the measured text width onto the inner mask width, then shrinks by
        // textScaleFactor; e.g. inner width 800, text width 4000, factor 0.95 gives 0.19.
        val scale = (maskInner.width / bounds.width) * textScaleFactor
        maskInner.recycle()

        // Width and height are multiplied by the same scale, so the text keeps its aspect ratio
        // and only the width is fitted.
        val result = floatArrayOf(bounds.width * scale, bounds.height * scale, scale)
        bounds.recycle()
        return result
    }

    fun textStyleForFont(font: FontAsset): TextPaint {
        val drawableFont = DrawableFont(font)

        return TextPaint().apply {
            typeface = drawableFont.font
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = attributes.alignment
            // The 1000 px size matches the fontSize passed to textFrame; the final size comes from
            // canvas scaling.
            textSize = MEASURE_FONT_SIZE
            color = attributes.textColor
        }
    }

    override fun render(canvas: Canvas) {
        // In each row of the text block
        elements.forEach { layoutElement ->
            // Measure text region: position and proportion of this element
            val textRect = textFrame(layoutElement, MEASURE_FONT_SIZE)

            // -------- DRAWING ----------------------------
            val realBounds = textInBoundsDrawer
                .getRealBounds(MultiRect.obtain())
            // The drawer's last setText came from textFrame's measuring call just above, so these
            // bounds belong to this element's text at the 1000 px paint size.
            val scale =
                min(
                    textRect.width / realBounds.width,
                    textRect.height / realBounds.height
                )
            // save and restore keep this element's translate and scale from leaking into later
            // drawing on the same canvas.
            canvas.save()
            canvas.translate(textRect.left, textRect.top)
            canvas.scale(scale, scale)

            // The translate comes after the scale, so realBounds offsets are in unscaled text
            // units, while textRect offsets are in row units.
            canvas.translate(realBounds.left, realBounds.top)

            textInBoundsDrawer.draw(canvas)
            canvas.restore()
            // ---------------------------------------------/
            realBounds.recycle()
        }

    }

}
