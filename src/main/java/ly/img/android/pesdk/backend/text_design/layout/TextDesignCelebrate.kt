/*
 * Lays out text as a block of single text rows with banderoles, giving each row one of the
 * layout's fonts in turn and lowercasing rows set in the handycheera or amberlight fonts. Insets
 * are zeroed at construction, and each generateLayoutData call resets containsImage and sets a
 * fixed relative line spacing before delegating to the parent layout. The line count range is
 * narrowed here: the minimum is 70% of the parent's minimum, and the maximum is one line per five
 * characters.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * [TextDesignCelebrate] is a block layout with banderoles that alternates its fonts row by row
 */
open class TextDesignCelebrate : TextDesignBlocks {

    /**
     * Both the parcel and the explicit constructor zero the insets after the parent constructor
     * has run, so instances from either path start with no insets.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeInsets.set(0f, 0f, 0f, 0f)
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS, DEFAULT_BANDEROLES)

    constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) : super(identifier, fonts, banderoles) {
        relativeInsets.set(0f, 0f, 0f, 0f)
    }

    /**
     * Reset to false at the start of every generateLayoutData call; TextDesignCelebrateSimple sets
     * it to true in layoutRows.
     */
    var containsImage = false

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        containsImage = false
        // Set before delegating so the parent's layout pass uses it; 1 / 30f is about 0.0333 of
        // the layout.
        relativeLineSpacing = 1 / 30f

        return super.generateLayoutData(text, width)
    }

    /**
     * Fonts cycle by row index: with two fonts, rows 0, 1, 2 get fonts 0, 1, 0. An empty font list
     * makes index % 0 throw ArithmeticException.
     */
    override fun fontForRow(index: Int, words: Words) = fonts[index % fonts.size]

    override fun minimumNumberOfLines(words: Words): Int {
        // The product is truncated before butMin(1): a parent minimum of 5 gives 3.5, so 3; a
        // minimum of 1 gives 0.7, so 0.
        return (super.minimumNumberOfLines(words) * 0.7f).toInt().butMin(1)
    }

    override fun maximumNumberOfLines(words: Words): Int {
        // Integer division: 12 characters give 2, and 4 characters give 0 before butMin(1).
        return (words.countNumberOfCharacters() / 5).butMin(1)
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Every row is a single row, whatever its index.
        return createSingleRow(words, width, attributes)
    }

    private fun createSingleRow(words: Words, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Rows in these two fonts get a lowercase copy of their words; the Words passed in are not
        // modified.
        val lowercase = when (attributes.font.id) {
            "imgly_font_handycheera_regular", "imgly_font_amberlight" -> true
            else -> false
        }

        return TextDesignRowSingle(
                if (lowercase) {
                    words.copyInLowerCase()
                } else {
                    words
                },
                width,
                attributes)
    }


    companion object {
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_handycheera_regular",
                "imgly_font_rasa_regular"
        )

        @JvmStatic
        protected val DEFAULT_BANDEROLES = listOf(TextDesignBanderole.celebrate1, TextDesignBanderole.celebrate2)

        @JvmField
        val ID = "imgly_text_design_celebrate"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignCelebrate> = object : Parcelable.Creator<TextDesignCelebrate> {
            override fun createFromParcel(source: Parcel) = TextDesignCelebrate(source)
            override fun newArray(size: Int): Array<TextDesignCelebrate?> = arrayOfNulls(size)
        }
    }

}
