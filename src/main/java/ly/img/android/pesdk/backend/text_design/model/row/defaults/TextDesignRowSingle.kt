package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A row with a single line of text, the words joined by spaces, that fills the row's width
 * (inside the [imageInsets]). Its height follows from the text's bounds at that width.
 */
open class TextDesignRowSingle(words: Words, width: Float, attributes: TextDesignAttributes) :
    TextDesignRow(words, width, attributes) {

    /**
     * Insets of the text inside the row; all 0 unless a subclass sets them.
     */
    protected val imageInsets: MultiRect = MultiRect.obtain(0f, 0f, 0f, 0f)

    /**
     * The frame inset by the [imageInsets]. A new rect on every read.
     */
    override val textFrame: MultiRect
        get() {
            // frame is a fresh rect on every read, so editing it in place leaves the row's size
            // untouched.
            val rect = frame
            rect.left += imageInsets.left
            rect.top += imageInsets.top
            rect.right -= imageInsets.right
            rect.bottom -= imageInsets.bottom
            return rect
        }

    /**
     * The rect the element's text ink fills: as wide as the [textFrame], at the top inset, and as
     * high as the text's bounds measured at [fontSize] scaled to that width. A new rect.
     */
    open fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val bounds = DrawableFont(element.font).boundsOf(element.text, fontSize)
        val rect = textFrame
        // This keeps the ink's aspect at the frame's width and leaves the top where the inset put
        // it. Example: ink 4000 x 700 at width 400 gives height 70.
        rect.height = bounds.height * rect.width / bounds.width
        bounds.recycle()
        return rect
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // textFrame is only a starting frame; the next lines replace it with the measured one.
        // Scale 0 lets render fit the ink to that frame, and fixOffset aligns the ink with it.
        val element = TextDesignElement(words.joined(" "), textFrame, attributes.font, 0f, true)
        val elementFrame = textFrame(element, MEASURE_FONT_SIZE)
        element.frame.set(elementFrame)
        // The row's height is the text's height plus the vertical insets.
        size.height = imageInsets.top + elementFrame.height + imageInsets.bottom
        // element.frame took the values through set, so this rect can be recycled.
        elementFrame.recycle()
        return arrayListOf(element)
    }

    /**
     * Places each element into its current [textFrame] (which may depend on the row's state at
     * drawing time), then draws it like every row.
     */
    override fun render(canvas: Canvas) {
        // The frame is recomputed here because it follows the row's size and insets at drawing
        // time, which may have changed since layout.
        elements.forEach { element ->
            val elementFrame = textFrame(element, MEASURE_FONT_SIZE)
            element.frame.set(elementFrame)
            elementFrame.recycle()
        }
        super.render(canvas)
    }
}
