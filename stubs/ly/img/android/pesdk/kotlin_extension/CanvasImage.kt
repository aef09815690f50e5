// Stand-in for the host editor's canvas/paint extensions: draws an ImageSource into a rect (fit, cover or 9-slice) and tints paints.
package ly.img.android.pesdk.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.max
import kotlin.math.min

enum class ImageDrawMode {
    /** Keeps the aspect, scaled to lie fully inside the rect, centred. */
    FIT,

    /** Keeps the aspect, scaled to cover the whole rect, centred and clipped to the rect (center-crop). */
    CENTER
}

/**
 * Draws the image into rect. With capInsets (cap sizes left, top, right, bottom in image pixels) it is
 * a 9-slice draw filling the whole rect: corners keep their size (shrunk uniformly only if the rect is
 * smaller than the caps), edges and centre stretch; mode is not used then.
 */
fun Canvas.drawImage(
    image: ImageSource,
    rect: RectF,
    paint: Paint? = null,
    mode: ImageDrawMode = ImageDrawMode.FIT,
    capInsets: Rect? = null
) {
    val bitmap = image.getBitmap() ?: return
    if (capInsets != null) {
        val capsX = (capInsets.left + capInsets.right).toFloat()
        val capsY = (capInsets.top + capInsets.bottom).toFloat()
        var capScale = 1f
        if (capsX > rect.width()) capScale = min(capScale, rect.width() / capsX)
        if (capsY > rect.height()) capScale = min(capScale, rect.height() / capsY)
        val srcX = intArrayOf(0, capInsets.left, bitmap.width - capInsets.right, bitmap.width)
        val srcY = intArrayOf(0, capInsets.top, bitmap.height - capInsets.bottom, bitmap.height)
        val dstX = floatArrayOf(rect.left, rect.left + capInsets.left * capScale, rect.right - capInsets.right * capScale, rect.right)
        val dstY = floatArrayOf(rect.top, rect.top + capInsets.top * capScale, rect.bottom - capInsets.bottom * capScale, rect.bottom)
        // Without edge anti-aliasing the nine pieces meet without seams.
        val slicePaint = (if (paint != null) Paint(paint) else Paint()).apply { isAntiAlias = false }
        for (i in 0..2) for (j in 0..2) {
            val src = Rect(srcX[i], srcY[j], srcX[i + 1], srcY[j + 1])
            if (src.isEmpty) continue
            drawBitmap(bitmap, src, RectF(dstX[i], dstY[j], dstX[i + 1], dstY[j + 1]), slicePaint)
        }
        return
    }
    val scaleX = rect.width() / bitmap.width
    val scaleY = rect.height() / bitmap.height
    val scale = if (mode == ImageDrawMode.FIT) min(scaleX, scaleY) else max(scaleX, scaleY)
    val halfWidth = bitmap.width * scale / 2
    val halfHeight = bitmap.height * scale / 2
    save()
    clipRect(rect)
    drawBitmap(
        bitmap,
        null,
        RectF(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight),
        paint
    )
    restore()
}

/** Colours everything drawn with this paint in color, keeping its alpha (SRC_IN). */
fun Paint.setTintColorFilter(@ColorInt color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
