/*
 * Draws placeholder shapes in place of text for a text design row: one filled bar, two bars with
 * optional dotting, or rounded lines, chosen by FormType and laid out inside the row's frame. The
 * constructor hands empty Words and dummy attributes to TextDesignRow, then sets the height and
 * shearing angle itself. calculateLayoutElements gives the layout one element spanning the text
 * frame, and render fills shapes with a lazily built paint. Temporary rects come from
 * MultiRect.obtain and are handed back with recycle after drawing.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowForm(width: Float, height: Float, shearingAngle: Float = 0f, protected var type: FormType) :
    TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {

    enum class FormType {
        rect,
        doubleRect,
        doubleRectFirstPunctuated,
        doubleRectSecondPunctuated,
        longLine,
        longAndShortLine
    }

    init {
        // The row is built from empty Words, so its height is set here from the argument rather
        // than from any text.
        size.height = height
        this.shearingAngle = shearingAngle
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // return a dummy element covering the whole text frame
        val layoutElement = TextDesignElement("", textFrame, attributes.font)
        // A single element with empty text stands for the whole shape, so layout code treats the
        // form as one block covering textFrame.
        return arrayListOf(layoutElement)
    }

    /**
     * The color is read from attributes.textColor once, on first access of the paint; later
     * changes to that color do not reach this paint.
     */
    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            color = this@TextDesignRowForm.attributes.textColor
            style = Paint.Style.FILL
        }
    }

    override fun render(canvas: Canvas) {
        when (type) {
            FormType.rect -> {
                canvas.drawRect(frame, paint)
            }
            FormType.doubleRect, FormType.doubleRectFirstPunctuated, FormType.doubleRectSecondPunctuated -> {
                // The frame is split into thirds: the first bar fills the top third, the second
                // fills the bottom third, and the middle third stays empty. For a frame 90 tall,
                // the bars span 0–30 and 60–90.
                val lineHeight = frame.height / 3
                val firstRect = MultiRect.obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeight
                }
                val secondRect = MultiRect.obtain().apply {
                    top = frame.top + 2 * lineHeight
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeight
                }
                when (type) {
                    FormType.doubleRect -> {
                        canvas.drawRect(firstRect, paint)
                        canvas.drawRect(secondRect, paint)
                    }
                    FormType.doubleRectFirstPunctuated -> {
                        fillRectHorizontalPunctuated(firstRect, canvas)
                        canvas.drawRect(secondRect, paint)
                    }
                    FormType.doubleRectSecondPunctuated -> {
                        canvas.drawRect(firstRect, paint)
                        fillRectHorizontalPunctuated(secondRect, canvas)
                    }
                    else -> {
                        // Only the three double-rect types enter this branch, so this case is
                        // never reached.
                        throw RuntimeException()
                    }
                }

                firstRect.recycle()
                secondRect.recycle()
            }
            FormType.longLine -> {
                // The line fills the top half of the frame, and a corner radius of half its height
                // gives it fully round ends.
                val lineHeight = frame.height / 2f
                val lineRect = MultiRect.obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeight
                }
                canvas.drawRoundRect(lineRect, lineRect.height / 2f, lineRect.height / 2f, paint)

                lineRect.recycle()
            }
            FormType.longAndShortLine -> {
                // For a frame 100 tall, the long line is 20 tall and spans 20–40, full width. The
                // short line is 15 tall, sits at 85–100 and covers the middle half of the width.
                val lineHeightLong = frame.height / 5f
                val lineHeightShort = lineHeightLong * 0.75f

                val longLineRect = MultiRect.obtain().apply {
                    top = frame.top + lineHeightLong
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeightLong
                }

                val shortLineRect = MultiRect.obtain().apply {
                    top = frame.bottom - lineHeightShort
                    left = frame.centerX() - frame.width / 4
                    right = frame.centerX() + frame.width / 4
                    bottom = top + lineHeightShort
                }

                canvas.drawRoundRect(longLineRect, longLineRect.height() / 2f, longLineRect.height() / 2f, paint)
                canvas.drawRoundRect(shortLineRect, shortLineRect.height() / 2f, shortLineRect.height() / 2f, paint)

                longLineRect.recycle()
                shortLineRect.recycle()
            }
        }
    }

    // Fills the rect with a horizontal row of circles, leaving one circle gap between them
    private fun fillRectHorizontalPunctuated(rect: MultiRect, canvas: Canvas) {
        // Each circle's diameter equals the rect height, and centers step 4 radii apart, so each
        // gap is one diameter wide. With height 10 on a rect from x 0 to 50, centers fall at 5 and
        // 25, and 45 stops the loop.
        val halfHeight = rect.height / 2
        var x = rect.left + halfHeight
        val right: Float = rect.right - halfHeight
        while (x < right) {
            canvas.drawCircle(x, rect.centerY(), halfHeight, paint)
            x += 4 * halfHeight
        }
    }
}
