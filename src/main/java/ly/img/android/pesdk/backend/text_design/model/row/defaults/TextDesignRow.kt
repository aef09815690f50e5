package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import kotlin.math.min

/**
 * One row of a text design layout, drawn in row-local coordinates (0, 0, width, height).
 *
 * Elements: the text is drawn at `scale` times the 1000 px measuring size, scale 0 meaning the scale that fits the text's ink into the element's frame; fixOffset shifts the glyphs by their ink bounds' left/top so the ink, not the advance box, starts at the frame's top-left.
 *
 * @param words the words of this row.
 * @param width the width of the row; the height is set by [layout] or by the caller.
 * @param attributes font, colors and alignment of the row.
 */
abstract class TextDesignRow(val words: Words, width: Float, val attributes: TextDesignAttributes) {

    /**
     * The size of the row. The width is given, the height is 0 until the layout or the caller sets it.
     */
    val size = SizeValue(width, 0f)

    /**
     * The row's area in row-local coordinates. A new rect on every read.
     */
    open val frame: MultiRect
        get() = MultiRect.obtain(0f, 0f, size.width, size.height)

    /**
     * The area the row's content is drawn into. A new rect on every read.
     */
    open val textFrame: MultiRect
        get() = frame

    /**
     * Vertical skew applied by the renderer when drawing this row.
     */
    var shearingAngle: Float = 0f

    /**
     * The laid out elements, set by [layout].
     */
    var elements: List<TextDesignElement> = emptyList()

    /**
     * Lays out the row: computes its elements (and, depending on the row, its height).
     */
    open fun layout() {
        // Only the elements are set here; a row whose height depends on its text sets size.height
        // inside calculateLayoutElements.
        elements = calculateLayoutElements()
    }

    abstract fun calculateLayoutElements(): List<TextDesignElement>

    /**
     * Called before [render], on the canvas translated to the row's top-left.
     */
    open fun willRender(canvas: Canvas) {}

    /**
     * Draws each element's text in the row's font and text color into the element's frame.
     */
    open fun render(canvas: Canvas) {
        // A new DrawableFont and Paint are made per element on every call.
        elements.forEach { element ->
            val drawableFont = DrawableFont(element.font)
            val paint = Paint().apply {
                typeface = drawableFont.font
                textSize = MEASURE_FONT_SIZE
                color = attributes.textColor
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            // The ink is measured at the same size the paint draws at, so scale maps the measured
            // ink onto the frame. Example: ink 4000 x 700 into a 400 x 100 frame gives min(0.1,
            // 0.143) = 0.1, so the text is drawn 400 wide and 70 high.
            val bounds = drawableFont.boundsOf(element.text, MEASURE_FONT_SIZE)
            val frame = element.frame
            val scale = if (element.scale == 0f) {
                min(frame.width / bounds.width, frame.height / bounds.height)
            } else {
                element.scale
            }

            // save/restore keep each element's translate and scale from carrying over to the next
            // element.
            canvas.save()
            canvas.translate(frame.left, frame.top)
            canvas.scale(scale, scale)
            // This shifts by the ink's left and top (top is negative), so the ink's top-left lands
            // on the frame's top-left.
            if (element.fixOffset) {
                canvas.translate(-bounds.left, -bounds.top)
            } else {
                // ascent() is negative, so this puts the baseline one ascent below the frame's
                // top.
                canvas.translate(0f, -paint.ascent())
            }
            canvas.drawText(element.text, 0f, 0f, paint)
            canvas.restore()

            // boundsOf hands over its rect. element.frame belongs to the element and is not
            // recycled here.
            bounds.recycle()
        }
    }

    /**
     * Called after [render].
     */
    open fun didRender(canvas: Canvas) {}

    protected companion object {
        /**
         * The font size texts are measured and drawn at before scaling.
         */
        const val MEASURE_FONT_SIZE = 1000f
    }
}
