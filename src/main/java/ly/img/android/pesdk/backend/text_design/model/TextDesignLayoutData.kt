/*
 * Carries the measured layout of a text design: the text, its word lines, rows and optional
 * background, with insets and line spacing stored as fractions of the width. The size property
 * turns these into an absolute size each time it is read, by adding up row heights, spacing and
 * insets.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignLayoutData(internal val text: String,
                           internal val lines: ArrayList<Words>,
                           internal val relativeInsets: MultiRect,
                           internal var relativeLineSpacing: Float,
                           internal val rows: List<TextDesignRow>,
                           internal var background: TextDesignBackground?,
                           private val width: Float) {

    internal val size: SizeValue
        get() {
            var height = 0f
            for (row in rows) {
                height += row.size.height
            }
            // Spacing only goes between rows, so n rows get n - 1 gaps; for example, 3 rows with
            // spacing 0.1 at width 200 add 40.
            height += (rows.size - 1) * relativeLineSpacing * width

            val insets = RectF(
                relativeInsets.left * width,
                relativeInsets.top * width,
                relativeInsets.right * width,
                relativeInsets.bottom * width
            )

            // Only the top and bottom insets add height; left and right are computed but unused,
            // and the returned width is the constructor width unchanged.
            height += insets.top + insets.bottom

            return SizeValue(width, height)
        }
}
