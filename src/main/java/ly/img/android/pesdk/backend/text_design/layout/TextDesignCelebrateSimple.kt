/*
 * Builds on the celebrate layout by putting a decorative image row above the text rows. Each
 * layoutRows call draws one of three image sources, builds an image row as wide as the layout and
 * half as tall, and inserts it first. Before falling back to the parent's single row, each text
 * row is checked: rows under 4 characters are switched to the rasa font, and rows under 13
 * characters may become one masked row, depending on a pseudo-random boolean and on hasMaskedText.
 * Both pseudo-random sources are added to seedPool when the object is constructed.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * [TextDesignCelebrateSimple] is a [TextDesignCelebrate] that starts with a randomly chosen image row
 */
open class TextDesignCelebrateSimple : TextDesignCelebrate {

    /**
     * The fields below have no initializers, so every constructor must assign them; this
     * constructor repeats the setup of the explicit one.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeInsets.set(0f, 0f, 0f, 0f)

        celebrateTypes = listOf(
                TextDesignRowSingleImage.celebrate1,
                TextDesignRowSingleImage.celebrate2,
                TextDesignRowSingleImage.celebrate3
        )

        // The lambda reads the celebrateTypes property each time it runs; it does not hold a fixed
        // copy of the list.
        pseudoTypeRandom = PseudoListRandom({ celebrateTypes }).alsoAddTo(seedPool)
        pseudoUseMaskedRandom = PseudoBoolRandom(2, 1).alsoAddTo(seedPool)
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Reuses the parent's default banderoles and only changes the font list.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, TextDesignCelebrate.DEFAULT_BANDEROLES) {
        relativeInsets.set(0f, 0f, 0f, 0f)

        celebrateTypes = listOf(
                TextDesignRowSingleImage.celebrate1,
                TextDesignRowSingleImage.celebrate2,
                TextDesignRowSingleImage.celebrate3
        )

        pseudoTypeRandom = PseudoListRandom({ celebrateTypes }).alsoAddTo(seedPool)
        pseudoUseMaskedRandom = PseudoBoolRandom(2, 1).alsoAddTo(seedPool)
    }


    var celebrateTypes: List<ImageSource>
    private val pseudoTypeRandom: PseudoListRandom<ImageSource>
    private val pseudoUseMaskedRandom: PseudoBoolRandom

    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        containsImage = true

        // The image type is drawn before the parent lays out the text rows.
        val randomType = pseudoTypeRandom.get()
        // The height is half the width, so a width of 400 gives a 400 by 200 image row; layout()
        // is run before the row is inserted.
        val topRow = TextDesignRowSingleImage(width, width * 0.5f, randomType, true).apply { layout() }
        val defaultLayoutRows = super.layoutRows(lines, width)

        // Index 0 places the image row above every text row that the parent produced.
        defaultLayoutRows.add(0, topRow)

        return defaultLayoutRows
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Worked cases: 3 characters are under both limits, so the font is forced to rasa and a
        // masked row is possible; 10 characters keep the font and may still be masked; 13 or more
        // always go to the parent.
        val characterCount = words.countNumberOfCharacters()
        val maskedCharacterLimit = 13
        val rasaFontCharacterLimit = 4
        if (characterCount < rasaFontCharacterLimit) {
            // The attributes object is changed in place, so the forced font also applies when the
            // parent's row path is used.
            attributes.font = assetConfig.requireAssetById(FontAsset::class, "imgly_font_rasa_regular")
        }

        // The boolean is drawn on every call, even when the character limit or hasMaskedText rules
        // it out.
        val useMasked = pseudoUseMaskedRandom.get()
        return if (characterCount < maskedCharacterLimit && !hasMaskedText && useMasked) {
            layoutRow(words, TextDesignBlocks.TextMaskType.masked, width, attributes)
        } else {
            super.randomLayoutRow(words, index, width, attributes)
        }
    }

    companion object {
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_amberlight",
                "imgly_font_rasa_regular"
        )

        @JvmField
        val ID = "imgly_text_design_celebrate_simple"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignCelebrateSimple> = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel) = TextDesignCelebrateSimple(source)
            override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> = arrayOfNulls(size)
        }
    }

}
