package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import androidx.annotation.ColorInt
import androidx.annotation.WorkerThread

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import kotlin.math.roundToInt

/**
 * Renders a generated text design layout.
 *
 * As reference it uses
 * - a fixed value for the width
 * - aspect ratio for the height
 */
class TextDesignRenderer(private val stateHandler: StateHandler) {

    /**
     * The generated text design layout data.
     */
    private var layoutData: TextDesignLayoutData? = null

    /**
     * True if [createLayout] got already called successfully
     */
    val hasLayout: Boolean
        get() = layoutData != null

    /**
     * The seed used for the layout and the background.
     * Values from the same seed are always the same
     */
    private var seed: Long = 0

    companion object {
        /**
         * The reference resolution width to use.
         * All object sizes were relative to this value
         */
        const val REFERENCE_WIDTH = 1000f
    }

    /**
     * Generates a new layout with the given seed.
     */
    fun createLayout(layout: TextDesign, text: String, seed: Long) {
        this.seed = seed
        layout.bindStateHandler(stateHandler)
        layout.setSeed(seed)
        // The layout is always generated at the reference width. Drawing scales it to the
        // destination later.
        layoutData = layout.generateLayoutData(text, TextDesignRenderer.REFERENCE_WIDTH)
    }

    /**
     * The paint used for all canvas operation in this class
     */
    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * Draws the current layout to the canvas, respect the given parameters.
     * Call [createLayout] first to create a layout.
     *
     * @param canvas to draw in
     * @param destinationWidth to draw to. You should use [calculateAspect] to use the aspect ratio correctly
     * @param color for the text
     * @param isInverted render it inverted
     */
    @WorkerThread
    fun drawToCanvas(canvas: Canvas, destinationWidth: Float, @ColorInt color: Int, isInverted: Boolean) {
        val multiplier = destinationWidth / TextDesignRenderer.REFERENCE_WIDTH
        val aspect = calculateAspect()

        // A missing layout fails here as well, but calculateAspect above has already thrown first.
        val layoutData = layoutData ?: throw RuntimeException("generate layout first")
        val destinationWidthInt = destinationWidth.roundToInt().toFloat()
        // The height comes from the rounded width, so the background and the inverted fill share
        // the same integer size.
        val destinationHeightInt = (destinationWidthInt / aspect).roundToInt().toFloat()

        val relativeInsets = MultiRect.obtain().apply {
            top = layoutData.relativeInsets.top
            left = layoutData.relativeInsets.left
            bottom = layoutData.relativeInsets.bottom
            right = layoutData.relativeInsets.right
        }
        // The insets are scaled to reference units, because the canvas is scaled to reference
        // coordinates further down.
        val renderInsets = relativeInsets.scaleSize(TextDesignRenderer.REFERENCE_WIDTH)

        // Line spacing is stored relative to the width, so it is also brought into reference
        // units.
        val lineSpace = layoutData.relativeLineSpacing * TextDesignRenderer.REFERENCE_WIDTH

        var yPos = renderInsets.top

        canvas.save()
        try {
            // The background is drawn before the canvas is scaled, so it works in destination
            // pixels. It gets a fresh generator from the stored seed, so the same seed draws the
            // same background every time.
            layoutData.background?.render(canvas, SizeValue(destinationWidthInt, destinationHeightInt), layoutData.relativeInsets, if (isInverted) Color.WHITE else color, PseudoRandom(seed))

            // we want to draw layout coordinates to canvas coordinates.
            // canvas and layout have the same orientation, so only a scaling is necessary.
            canvas.scale(multiplier, multiplier)

            // This matrix is reset for every row and recycled once all rows are drawn.
            val matrix = Transformation.obtain()

            // render each row
            layoutData.rows.forEach { row ->
                // save canvas
                canvas.save()

                // translation:
                matrix.reset()
                // The renderer assumed the insets. Go back to that and move to the rows position.
                matrix.postTranslate(renderInsets.left, yPos)

                // Shearing:
                // The renderer assumed it is rendering on (x,y), 0 shearingAngle.
                // This is exactly what we want.
                matrix.postSkew(0f, row.shearingAngle)

                // apply the matrix.
                canvas.concat(matrix)

                // render to canvas
                row.attributes.textColor = if (isInverted) Color.WHITE else color
                // The row's attributes are overwritten on each draw, so the colors of the last
                // call stay on the row.
                row.attributes.tintColor = if (isInverted) Color.WHITE else color
                (row as? TextDesignRowMasked)?.apply {
                    this.backgroundColor = if (isInverted) Color.WHITE else color
                    this.setUsedInInvertedLayout(isInverted)
                }
                // The willRender, render and didRender calls must stay in this order inside the
                // row's own save and restore. That keeps one row's canvas state from leaking into
                // the next.
                row.willRender(canvas)
                row.render(canvas)
                row.didRender(canvas)

                // restore canvas
                canvas.restore()

                // Update the next yPosition to render.
                yPos += row.size.height + lineSpace
            }

            matrix.recycle()
        } finally {
            // restore canvas in any case
            canvas.restore()
        }

        // cut the rendered content out of a filled area in the given color
        if (isInverted) {
            // The rectangle reaches one pixel past every edge so the fill covers the border fully.
            with(MultiRect.obtain(
                -1f, -1f,
                destinationWidthInt + 1f, destinationHeightInt + 1f
            )) {
                this@TextDesignRenderer.paint.apply {
                    // SRC_OUT keeps the fill only where nothing was drawn, which turns the white
                    // content into holes. The xfermode stays on the shared paint afterwards.
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                    this.color = color
                }
                canvas.drawRect(this, this@TextDesignRenderer.paint)
                recycle()
            }
        }
    }

    /**
     * Returns the aspect of the current generated layout.
     *
     * This function should be called on a worker Thread!
     *
     * @throws RuntimeException if [createLayout] wasn't called before.
     */
    @WorkerThread
    fun calculateAspect(): Float {
        val layoutData = layoutData

        val size = layoutData?.size
            ?: throw RuntimeException("generate layout first")

        // A height of zero gives an infinite or NaN aspect.
        return size.width / size.height
    }
}
