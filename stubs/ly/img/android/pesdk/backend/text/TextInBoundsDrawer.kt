// Stand-in for the host editor's TextInBoundsDrawer: wraps a text into lines (choosing the wrap whose block best matches an aspect), measures and draws the block.
package ly.img.android.pesdk.backend.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max

class TextInBoundsDrawer {
    /** When true, a word wider than the line width is broken inside the word. */
    var inWordBreakAllowed = true

    /** When true, line widths are the drawn glyphs' extent (getTextBounds) instead of the advance (measureText). */
    var useRealWidth = false

    private var text = ""
    private lateinit var paint: TextPaint
    private var lines: List<String> = emptyList()
    private val textBounds = Rect()
    private val widthCache = HashMap<String, Float>()

    /** Sets text and paint; the lines are the text's own '\n' lines until searchAndSetAspectFit. sizeToFit is not used here. */
    fun setText(text: String, sizeToFit: Boolean, paint: TextPaint) {
        this.text = text
        this.paint = paint
        widthCache.clear()
        lines = text.split('\n')
    }

    /**
     * Tries wrapping the text into 1..wordCount lines (each as narrow as possible) and keeps the
     * wrap whose block width / height is closest to aspect (compared as ratio, on a log scale).
     */
    fun searchAndSetAspectFit(aspect: Float) {
        val wordCount = text.split(' ', '\n').count { it.isNotEmpty() }
        var bestDistance = Double.MAX_VALUE
        for (lineCount in 1..max(wordCount, 1)) {
            val wrapped = narrowestWrap(lineCount)
            val distance = abs(ln(blockWidth(wrapped).toDouble() / blockHeight(wrapped) / aspect))
            if (distance < bestDistance) {
                bestDistance = distance
                lines = wrapped
            }
        }
    }

    /** The block's bounds: (0, 0, widest line, lines * line spacing). */
    fun getRealBounds(result: MultiRect): MultiRect {
        result.set(0f, 0f, blockWidth(lines), blockHeight(lines))
        return result
    }

    /** Draws the lines inside (0, 0) .. getRealBounds' size, each placed by paint.textAlign. */
    fun draw(canvas: Canvas) {
        val align = paint.textAlign
        val width = blockWidth(lines)
        // Drawn left-aligned at computed positions, so the alignment is applied the same way as measured.
        paint.textAlign = Paint.Align.LEFT
        val ascent = paint.fontMetrics.ascent
        lines.forEachIndexed { index, line ->
            val lineWidth = lineWidth(line)
            val boxLeft = when (align) {
                Paint.Align.CENTER -> (width - lineWidth) / 2
                Paint.Align.RIGHT -> width - lineWidth
                else -> 0f
            }
            val inkLeft = if (useRealWidth) textBounds.also { paint.getTextBounds(line, 0, line.length, it) }.left else 0
            canvas.drawText(line, boxLeft - inkLeft, index * paint.fontSpacing - ascent, paint)
        }
        paint.textAlign = align
    }

    private fun lineWidth(line: String): Float = widthCache.getOrPut(line) {
        if (useRealWidth) {
            paint.getTextBounds(line, 0, line.length, textBounds)
            textBounds.width().toFloat()
        } else {
            paint.measureText(line)
        }
    }

    private fun blockWidth(lines: List<String>) = lines.maxOfOrNull { lineWidth(it) } ?: 0f

    private fun blockHeight(lines: List<String>) = lines.size * paint.fontSpacing

    // Binary search for the smallest line width at which the greedy wrap needs at most lineCount lines.
    private fun narrowestWrap(lineCount: Int): List<String> {
        var low = 0f
        var high = text.split('\n').maxOf { lineWidth(it) }
        repeat(20) {
            val middle = (low + high) / 2
            if (wrap(middle).size <= lineCount) high = middle else low = middle
        }
        return wrap(high)
    }

    // Greedy wrap of every '\n' line: words are added while the line fits maxWidth.
    private fun wrap(maxWidth: Float): List<String> {
        val result = ArrayList<String>()
        for (paragraph in text.split('\n')) {
            val paragraphStart = result.size
            var line = ""
            for (word in paragraph.split(' ').filter { it.isNotEmpty() }) {
                if (line.isNotEmpty()) {
                    if (lineWidth("$line $word") <= maxWidth) {
                        line = "$line $word"
                        continue
                    }
                    result.add(line)
                }
                var rest = word
                if (inWordBreakAllowed) {
                    while (rest.length > 1 && lineWidth(rest) > maxWidth) {
                        var cut = 1
                        while (cut < rest.length - 1 && lineWidth(rest.substring(0, cut + 1)) <= maxWidth) cut++
                        result.add(rest.substring(0, cut))
                        rest = rest.substring(cut)
                    }
                }
                line = rest
            }
            if (line.isNotEmpty() || result.size == paragraphStart) result.add(line)
        }
        return result
    }
}
