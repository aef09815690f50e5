package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Custom row that contains a single text element. Which will be rendered inside an image mask.
 */
open class TextDesignRowMasked(
        words: Words,
        width: Float,
        attributes: TextDesignAttributes,
        protected val image: ImageSource?,
        imageInsets: MultiRect,
        protected val capInsets: Rect? = null,
        @ColorInt var backgroundColor: Int
                              ) : TextDesignRowSingle(words, width, attributes) {

    /**
     * The frame where the text should render
     */
    override val textFrame: MultiRect
        get() {
            // A copy of frame is shrunk by each inset so frame itself stays unchanged; a new rect
            // comes back on every read.
            val rect = MultiRect.obtain(frame)
            rect.top += imageInsets.top
            rect.left += imageInsets.left
            rect.right -= imageInsets.right
            rect.bottom -= imageInsets.bottom
            return rect
        }

    /**
     * If `true` the row is masked, which means the [image] is drawn over the row
     * and the text is cut out of it.
     * Reading it also returns `true` if the row is used in an inverted layout.
     */
    var isMasked = true
        get() = field || isUsedInInvertedLayout

    /**
     * If `true` the text will be rendered in black if the [backgroundColor]
     * color is white `Color.rgb(255, 255, 255)`, otherwise it will be rendered in white.
     * That is because the row thinks, that it will be rendered on top of the [backgroundColor]
     */
    var autoAdjustTextColor = true

    private var isUsedInInvertedLayout = false
    init {
        // Copying the insets into the superclass field is what lets textFrame and
        // textFrame(element, fontSize) read them.
        super.imageInsets.set(imageInsets)
    }

    /**
     * Returns `true` if the row is the top row on a inverted layout and is above the main row
     */
    fun isUsedInInvertedLayout() = isUsedInInvertedLayout

    /**
     * Sets if the row is the top row on a inverted layout. It means that this row is above the
     * main row.

     * @param isUsedInInvertedLayout `true` if the row is the top row on a inverted layout
     */
    fun setUsedInInvertedLayout(isUsedInInvertedLayout: Boolean) {
        // Turning this on also makes isMasked read true and moves image drawing from willRender to
        // didRender.
        this.isUsedInInvertedLayout = isUsedInInvertedLayout
    }

    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val textFrame = MultiRect.obtain(super.textFrame(element, fontSize = fontSize))
        // when masked, shift the text up by the top image inset
        if (isMasked) {
            // With a top inset of 10, a frame starting at y = 50 moves up to y = 40, so the text
            // is raised by the same amount the top inset pushed it down.
            textFrame.offset(0f, -imageInsets.top)
        }

        return textFrame
    }

    override fun willRender(canvas: Canvas) {
        // Text color is only adjusted when unmasked, because in masked mode the text becomes a
        // hole and its color never shows.
        if (autoAdjustTextColor && !isMasked) {
            // Only pure white (255 + 255 + 255 = 765) gets black text; any other color, even near
            // white like rgb(254, 255, 255), gets white text.
            if (Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor) == 255 * 3) {
                // backgroundColor == 100% white
                attributes.textColor = Color.BLACK
            } else {
                attributes.textColor = Color.WHITE
            }
        }

        // In the unmasked case the image is drawn first as a tinted background and the text then
        // lands on top of it.
        if (!isMasked && !isUsedInInvertedLayout) {
            image?.let { image ->
                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                paint.setTintColorFilter(backgroundColor)
                canvas.drawImage(image, frame, paint, ImageDrawMode.FIT, capInsets)
            }

        }
    }

    override fun didRender(canvas: Canvas) {
        // The text must already be on the canvas before the mask is drawn, otherwise SRC_OUT has
        // nothing to cut out.
        super.didRender(canvas)

        // SRC_OUT keeps the tinted image only where nothing was drawn yet, so the text rendered
        // before this point is cut out of the image and left transparent.
        if (isMasked || isUsedInInvertedLayout) {
            image?.let { image ->
                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                paint.setTintColorFilter(backgroundColor)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                canvas.drawImage(image, frame, paint, ImageDrawMode.FIT, capInsets)
            }

        }
    }

}
