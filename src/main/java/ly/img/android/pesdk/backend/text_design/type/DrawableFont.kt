package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * The drawable side of a [FontAsset]: its typeface and the measured bounds of a text in it.
 */
class DrawableFont(fontAsset: FontAsset) {

    /**
     * The typeface of the font asset.
     */
    val font: Typeface = fontAsset.typeface

    /**
     * The ink bounds of [text] drawn in this font at [fontSize], relative to the drawing origin on
     * the baseline (so top is negative). The caller owns the returned rect.
     */
    fun boundsOf(text: String, fontSize: Float): MultiRect {
        val paint = Paint().apply {
            typeface = font
            textSize = fontSize
            isAntiAlias = true
        }
        val bounds = Rect()
        // getTextBounds gives whole pixels, so measuring at a large size such as 1000 px keeps
        // that rounding small against the ink.
        paint.getTextBounds(text, 0, text.length, bounds)
        return MultiRect.obtain(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat())
    }
}
