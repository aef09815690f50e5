package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * [TextDesignBlocks] lays out every line as one of three blocks: a single row, a row with the
 * text cut out of a banderole, or three word groups in two columns.
 */
open class TextDesignBlocks : TextDesign {

    /**
     * The kinds of rows a line can become.
     */
    enum class TextMaskType {
        /** A [TextDesignRowSingle]. */
        single,
        /** A [TextDesignRowMasked] on a random banderole, the text cut out of it. */
        masked,
        /** A [TextDesignRowTriple]; needs at least three words. */
        triple
    }

    /**
     * The banderoles that masked rows are drawn on. They are written to the parcel, so a restored
     * design draws on the same banderoles.
     */
    protected val banderoles: List<TextDesignBanderole>

    /**
     * True once the current layout has a masked row. Reset by [generateLayoutData], so every
     * layout has at most one masked row.
     */
    protected var hasMaskedText = false
        /**
         * Only this class writes it; subclasses may only read it.
         */
        private set

    /**
     * The row kinds [randomLayoutRow] picks from; a kind listed more often is picked more often.
     * Must hold [TextMaskType.single], the one kind that fits every line. Read at layout time only.
     */
    protected open val rowTypes: List<TextMaskType>
        get() = DEFAULT_ROW_TYPES

    /**
     * Picks the row kind of each line.
     */
    private val pseudoRowTypeRandom = PseudoRandom().alsoAddTo(seedPool)

    /**
     * Picks the banderole of a masked row. The list is read when asked, so it is the one the
     * constructor set.
     */
    private val pseudoBanderoleRandom = PseudoListRandom { banderoles }.alsoAddTo(seedPool)

    /**
     * Picks on which side the single group of a triple row stands.
     */
    private val pseudoOrientationRandom = PseudoArrayRandom { TextDesignRowTriple.Orientation.values() }.alsoAddTo(seedPool)

    /**
     * Spacing and insets are set here, for every constructor, rather than read from the parcel.
     */
    init {
        // Kotlin runs this after the superclass constructor, so these values replace any the
        // superclass read from the parcel. A subclass init runs later and replaces them again.
        relativeLineSpacing = 0.02f
        relativeInsets.set(0.05f, 0.05f, 0.05f, 0.05f)
    }

    /**
     * Restores the design; the banderoles follow the data of the superclass in the parcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // This runs after super(parcel) has consumed its data, in the order writeToParcel writes
        // it. banderoles is never null when written, so the !! holds for parcels this class wrote.
        banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR)!!
    }

    /**
     * Uses the default id, fonts and banderoles.
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS, DEFAULT_BANDEROLES)

    constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) : super(identifier, fonts) {
        this.banderoles = banderoles
    }

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // This must come before super. Without the reset, a second layout on the same design could
        // never get a masked row.
        hasMaskedText = false
        return super.generateLayoutData(text, width)
    }

    /**
     * Picks with the seed one of the [rowTypes] that fit the line: a masked row only while the
     * layout has none, a triple row only for three words or more. One number is drawn per line.
     */
    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Single always passes the filter, so the candidates are never empty as long as rowTypes
        // holds it. With DEFAULT_ROW_TYPES, a two-word line after a masked row leaves only
        // [single, single].
        val candidates = rowTypes.filter {
            when (it) {
                TextMaskType.single -> true
                TextMaskType.masked -> !hasMaskedText
                // The triple row's NUMBER_OF_ROWS also serves as the minimum word count.
                TextMaskType.triple -> words.size >= TextDesignRowTriple.NUMBER_OF_ROWS
            }
        }

        return layoutRow(words, pseudoRowTypeRandom.pickNext(candidates), width, attributes)
    }

    /**
     * Builds the row of the given kind. A masked row takes the font of its banderole into
     * [attributes] and sets [hasMaskedText].
     */
    protected fun layoutRow(words: Words, type: TextMaskType, width: Float, attributes: TextDesignAttributes): TextDesignRow =
            when (type) {
                TextMaskType.single -> TextDesignRowSingle(words, width, attributes)
                TextMaskType.masked -> {
                    // This is set before the row is built, so every later line of this layout
                    // excludes masked.
                    hasMaskedText = true
                    val banderole = pseudoBanderoleRandom.get()
                    // The banderole's fontId must be registered in assetConfig. This write changes
                    // the attributes object that was passed in.
                    attributes.font = assetConfig.requireAssetById(FontAsset::class, banderole.fontId)
                    // The renderer sets the background colour before every draw.
                    TextDesignRowMasked(words, width, attributes, banderole.image, banderole.insets(width), null, Color.WHITE)
                }
                // An orientation is drawn only when a line becomes a triple row.
                TextMaskType.triple -> TextDesignRowTriple(words, width, attributes, pseudoOrientationRandom.get())
            }

    /**
     * Writes the banderoles after the data of the superclass, as the parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must stay in the order the parcel constructor reads.
        dest.writeTypedList(banderoles)
    }

    companion object {
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold",
                "imgly_font_ultra",
                "imgly_font_bungee_inline"
        )

        /**
         * The banderoles that no other design uses.
         */
        @JvmStatic
        protected val DEFAULT_BANDEROLES = listOf(TextDesignBanderole.small, TextDesignBanderole.rectangle)

        /**
         * Single is listed twice, so it weighs 2 of 4 against 1 each for masked and triple.
         */
        private val DEFAULT_ROW_TYPES = listOf(
                TextMaskType.single,
                TextMaskType.single,
                TextMaskType.masked,
                TextMaskType.triple
        )

        @JvmField
        val ID = "imgly_text_design_blocks"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocks> = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocks(source)
            override fun newArray(size: Int): Array<TextDesignBlocks?> = arrayOfNulls(size)
        }
    }

}
