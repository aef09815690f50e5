package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * The settings of one text design layer: its text, design, seed, colour, inversion and padding,
 * on top of the sprite's position, size, rotation and flip. Each change is told to the callbacks
 * as "TextDesignLayerSettings.<EVENT>".
 */
class TextDesignLayerSettings(stickerConfig: TextDesign) : SpriteLayerSettings() {

    /**
     * The text that the design lays out.
     */
    var text: String = "Text Design"
        set(value) {
            field = value
            // Each setter stores the value before it dispatches, so a listener reads the new
            // value.
            dispatchEvent("TEXT")
        }

    /**
     * The design that lays the text out.
     */
    var stickerConfig: TextDesign = stickerConfig
        set(value) {
            field = value
            dispatchEvent("CONFIG")
        }

    /**
     * The seed of the design's random choices. The same seed gives the same layout.
     */
    var seed: Long = 0L
        set(value) {
            field = value
            dispatchEvent("SEED")
        }

    /**
     * The colour of the text, or of the filled area around it when inverted.
     */
    @ColorInt
    var color: Int = Color.BLACK
        set(value) {
            field = value
            dispatchEvent("COLOR")
        }

    /**
     * When true, the text is cut out of an area filled with [color].
     */
    var isInverted: Boolean = false
        set(value) {
            field = value
            dispatchEvent("INVERT")
        }

    /**
     * The margin of the inverted background around the design, relative to the sticker's size.
     */
    var padding: Double = 0.0
        set(value) {
            field = value
            dispatchEvent("PADDING")
        }

    /**
     * The same margin as [padding], relative to the image's shorter side.
     */
    var paddingRelativeToImageSmallerSide: Float
        get() = (padding * stickerSize).toFloat()
        set(value) {
            // This is the inverse of the getter. With a stickerSize of 0.5, a value of 0.05 gives
            // a padding of 0.1. A stickerSize of 0 makes the division give Infinity, or NaN for a
            // value of 0.
            padding = value.toDouble() / stickerSize
        }

    /**
     * True while [stickerSize] holds the sticker's width rather than its longer side. The layer
     * then turns it into the longer side once it knows the design's aspect.
     */
    private var isStickerSizeConstraintWidth = false

    /**
     * The design's aspect (width / height) that the layer last rendered, kept for saving the layer.
     */
    private var serializeAspect: Float? = null

    /**
     * Sets the sticker's width, relative to the image's shorter side.
     */
    fun setStickerConstraintWidth(width: Float) {
        // Until setSerializeAspect runs, stickerSize holds a width, not the longer side.
        stickerSize = width
        isStickerSizeConstraintWidth = true
    }

    fun hasStickerConstraintWidth(): Boolean = isStickerSizeConstraintWidth

    /**
     * Called by the layer once it knows the design's aspect. [stickerSize] is the longer side from
     * now on, so the width constraint has been applied.
     */
    fun setSerializeAspect(aspect: Float) {
        serializeAspect = aspect
        // Once cleared, the flag comes back only through another call to
        // setStickerConstraintWidth.
        isStickerSizeConstraintWidth = false
    }
}
