package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * Builds the single lowercase row of [TextDesignMasked] inside a shape that is picked with the seed
 * from [rowTypes]. Subclasses change the shapes, the masking and the alignment through the hooks
 * [rowTypes], [isMasked] and [alignment].
 */
open class TextDesignMaskedSpeechBubble : TextDesignMasked {

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Picks the row type out of [rowTypes]. Because it is in seedPool, the same seed gives the same
     * shape.
     */
    private val pseudoRowTypeRandom = PseudoRandom().alsoAddTo(seedPool)

    /**
     * Source of the default [isMasked], seeded with the design like the row type.
     */
    private val pseudoIsMaskedRandom = PseudoBoolRandom().alsoAddTo(seedPool)

    /**
     * The shapes keep their own proportions, so the row is not forced square.
     */
    override val squareLayout: Boolean
        get() = false

    /**
     * The row types a row of the given words may take. A text of more than
     * [LONG_TEXT_CHARACTERS] characters (spaces included) only gets the bubbles with cap insets,
     * which stretch to any height; the other bubbles have fixed shapes whose large insets would
     * scale a long text down to a thin line.
     */
    open fun rowTypes(words: Words): List<TextDesignMasked.RowType> =
        if (words.countNumberOfCharacters() > LONG_TEXT_CHARACTERS) stretchableRowTypes else allRowTypes

    /**
     * Whether the text is cut out of the shape (`true`) or drawn on top of it (`false`). Random with
     * the seed, as in [TextDesignMasked].
     */
    open fun isMasked(): Boolean = pseudoIsMaskedRandom.get()

    /**
     * Alignment of the text lines inside the shape. Bubbles read best centred.
     */
    open fun alignment(): Paint.Align = Paint.Align.CENTER

    override fun randomLayoutRow(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {
        // The shape is drawn before isMasked(), one pick each per row, both from pickers in
        // seedPool.
        val type = pseudoRowTypeRandom.pickNext(rowTypes(words))
        // For example, a width of 1000 with a minimumHeightRatio of 0.5 gives a minimum height of
        // 500.
        val minimumHeight = width * type.minimumHeightRatio
        // Subclasses that return a constant never draw from pseudoIsMaskedRandom.
        val masked = isMasked()

        // Written into attributes before they are handed to the row.
        attributes.alignment = alignment()
        return TextDesignRowMultiline(
            words,
            width,
            attributes,
            type.image,
            type.insets(width),
            type.capInsets,
            Color.WHITE,
            sizeToFitContent = type.sizeToFitContent,
            minimumHeight = minimumHeight,
            // When the height comes from the content, the alignment branches of
            // TextDesignRowMultiline place the text without the top inset, i.e. partly outside the
            // shape; centring vertically keeps it in the inner area of the shape.
            centeredVertically = type.sizeToFitContent
        ).apply {
            // Like TextDesignMasked: a non-square row is at least width * minimumHeightRatio high.
            // minimumHeight keeps that after layout() sized the row to its content.
            size.height = size.height.butMin(minimumHeight)
            // Applied after construction, on top of the row's defaults.
            isMasked = masked
        }
    }

    companion object {
        @JvmField
        val ID = "imgly_text_design_masked_speech_bubble"

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedSpeechBubble =
                TextDesignMaskedSpeechBubble(source)

            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> = arrayOfNulls(size)
        }

        /**
         * Above this number of characters a text counts as long, see [rowTypes].
         */
        private const val LONG_TEXT_CHARACTERS = 20

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_galano_grotesque_bold",
            "imgly_font_montserrat_light")

        /**
         * The default text, "Good times with good friends", has 28 characters, which is more than
         * 20, so it gets only the two stretchable bubbles. A text of exactly 20 characters still
         * picks from all five.
         */
        private val allRowTypes = listOf(
            TextDesignMasked.RowType.speechBubble1,
            TextDesignMasked.RowType.speechBubble2,
            TextDesignMasked.RowType.speechBubble3,
            TextDesignMasked.RowType.speechBubble4,
            TextDesignMasked.RowType.speechBubble5)

        /**
         * These are the two bubbles with cap insets.
         */
        private val stretchableRowTypes = listOf(
            TextDesignMasked.RowType.speechBubble1,
            TextDesignMasked.RowType.speechBubble2)
    }
}
