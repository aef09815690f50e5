/*
 * Builds a text design that uppercases its input, picks a font for each row and skips some fonts
 * for short rows, and lets at most one text row per layout be flanked by left and right decorative
 * images. After the base class lays out the text rows, layoutRows wraps them in one image row
 * above and one below, each drawn at random from DECORATIVES, unless decorationsVisible is false.
 * randomLayoutRow depends on lineCount, which modifiedLines stores, and on the flag that
 * generateLayoutData clears. All random choices come from pseudo-random sources registered in
 * seedPool.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Size

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSunshine : TextDesign {

    /**
     * Relative height of the sun-form row
     */
    protected var relativeFormHeight = RELATIVE_FORM_HEIGHT
    /**
     * Number of input lines, stored by modifiedLines; randomLayoutRow uses it to recognise the
     * last row index.
     */
    private var lineCount = 0
    /**
     * Set once an image-flanked row has been built, so every later row in the same layout becomes
     * a plain single row.
     */
    private var decorativeRowCreated = false
    /**
     * PseudoRandom for decide if in the middle a SingleRow or a ImageRow has to appear
     */
    val pseudoRandomUseImageRow = PseudoBoolRandom().alsoAddTo(seedPool)
    /**
     * Picks the image for the top and the bottom sun-form row from DECORATIVES.
     */
    private val pseudoRandomRowType = PseudoListRandom { DECORATIVES }.alsoAddTo(seedPool)

    /**
     * Yields 0 or 1, which selects one of the two image pairs in getRandomDecoratorImages.
     */
    private val pseudoRandomLineDecorativeType = PseudoRangeRandom { 0..1 }.alsoAddTo(seedPool)

    protected open val decorationsVisible: Boolean = true

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)
    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        // Insets are zeroed so the rows, including the sun-form rows, span the full width.
        relativeLineSpacing = 1 / 30f
        relativeInsets.run {
            top = 0f
            left = 0f
            bottom = 0f
            right = 0f
        }

    }

    /**
     * Rows of 0 to 3 characters exclude both montserrat light and wolesbro, rows of 4 exclude only
     * montserrat light, and the row index cycles through what remains. With the default fonts, a
     * 3-character row leaves only permanent marker, so every index maps to it. A 6-character row
     * at index 5 takes 5 % 4 = 1, which is wolesbro.
     */
    override fun fontForRow(index: Int, words: Words): FontAsset {
        // We need a modified font list for different types of words.
        // Some FontStyles are unreadable or creepy with too less characters
        // we prevent that case.
        val neededLength = words.countNumberOfCharacters()
        val modifiedFonts = when {
            neededLength in 0..3 -> fonts.filterNot { it.id in INVALID_FONTS_IF_LESS_THAN_4_CHARS }
            neededLength == 4 -> fonts.filterNot { it.id in INVALID_FONTS_IF_LESS_THAN_5_CHARS }
            else -> fonts.asList()
        }
        return modifiedFonts[index % modifiedFonts.size]
    }


    override fun modifiedText(inputText: String): String {
        return super.modifiedText(inputText).toUpperCase()
    }

    /**
     * Lines pass through unchanged; only their count is recorded for the edge-row check.
     */
    override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        lineCount = inputLines.size
        return inputLines
    }

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Cleared for each new layout, so every generated layout can again hold one decorative
        // row.
        decorativeRowCreated = false
        return super.generateLayoutData(text, width)
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Wolesbro rows are lowercased and permanent marker rows are uppercased; rows in other
        // fonts keep the uppercase text from modifiedText.
        val modifiedWords = when (attributes.font.id) {
            "imgly_font_wolesbro" -> words.copyInLowerCase()
            "imgly_font_permanent_marker" -> words.copyInUpperCase()
            else -> words
        }

        // When enabled, the first and the last row never receive decorative images.
        val noDecorations = decorativeRowsInTheMiddleOnly && (index == 0 || index == lineCount - 1)

        // get() is the first operand, so a value is drawn for every row even after the decorative
        // row exists. Example: in three lines where the first draw is false, row 0 becomes
        // decorative and rows 1 and 2 become plain, whatever they draw.
        return if (pseudoRandomUseImageRow.get() || decorativeRowCreated || noDecorations) {
            TextDesignRowSingle(modifiedWords, width, attributes)
        } else {
            decorativeRowCreated = true
            val imageArray = getRandomDecoratorImages()
            val leftImageSrc = imageArray[0]
            val rightImageSrc = imageArray[1]

            TextDesignRowImage(modifiedWords, width, attributes, leftImageSrc, rightImageSrc)
        }
    }

    /**
     * Subclasses set this to keep decorative rows off the first and last lines.
     */
    protected open val decorativeRowsInTheMiddleOnly: Boolean = false

    /**
     * Get two random images to display in left and right side of the Decoration rows
     */
    @Size(2)
    protected open fun getRandomDecoratorImages(): Array<ImageSource> {
        // The range source only yields 0 or 1, so the else branch is reached only if that range
        // changes.
        return when (pseudoRandomLineDecorativeType.get()) {
            0 -> {
                arrayOf(
                        ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
                        ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04))
            }
            1 -> {
                arrayOf(
                        ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
                        ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08))
            }
            else -> throw RuntimeException("RandomOutOfRange")
        }
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        val originRows = super.layoutRows(lines, width)
        if (!decorationsVisible) {
            return originRows
        }
        // Two independent draws, so the top and bottom rows may show the same image.
        val topRowSource = pseudoRandomRowType.get()
        val bottomRowSource = pseudoRandomRowType.get()

        // Form height scales with the width: a width of 800 at 1/16 gives a 50-unit-high row.
        val topRow = TextDesignRowSingleImage(width,
                width * relativeFormHeight,
                topRowSource)
        topRow.layout()
        val bottomRow = TextDesignRowSingleImage(width,
                width * relativeFormHeight,
                bottomRowSource)

        bottomRow.layout()

        // The two sun-form rows wrap the text rows, one above and one below.
        return originRows.apply {
            // Inserted at index 0 so it sits above every text row; the bottom row is appended
            // after them.
            add(0, topRow)
            add(bottomRow)
        }
    }

    companion object {
        @JvmField
        val ID = "imgly_text_design_sunshine"

        /**
         * Wolesbro is listed twice, so for rows of 5 or more characters it takes indices 1 and 2
         * of every four.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light")

        private val INVALID_FONTS_IF_LESS_THAN_5_CHARS = listOf(
                "imgly_font_montserrat_light")

        private val INVALID_FONTS_IF_LESS_THAN_4_CHARS = listOf(
                "imgly_font_montserrat_light",
                "imgly_font_wolesbro")

        internal val DECORATIVES = listOf(
                TextDesignRowSingleImage.decorative1,
                TextDesignRowSingleImage.decorative2,
                TextDesignRowSingleImage.decorative3,
                TextDesignRowSingleImage.decorative4)

        /**
         * Rebuilds instances from a parcel through the parcel constructor.
         */
        @Suppress("DEPRECATION", "RedundantVisibilityModifier")
        @JvmField
        public val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel): TextDesignSunshine {
                return TextDesignSunshine(source)
            }

            override fun newArray(size: Int): Array<TextDesignSunshine?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * constant for the form height
         */
        private const val RELATIVE_FORM_HEIGHT = 1f / 16f
    }


}
