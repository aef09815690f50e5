/*
 * Lays out text in upper case, one single row per line, with equal-width backgrounds, 10% insets
 * on every side and a relative line spacing of 0.025. The font for each row comes from the parent,
 * but the petit formal script font is allowed only once per generateLayoutData call. Any later row
 * that gets that font is switched to bungee inline. A row in the script font is lowercased, even
 * though the rest of the text is uppercased. The script-font flag is per-layout state, reset at
 * the start of generateLayoutData.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * [TextDesignEqualWidth] is an upper case layout with equal width backgrounds and at most one script font row
 */
open class TextDesignEqualWidth : TextDesign {

    /**
     * Both constructors apply the same spacing, insets and background source, because the backing
     * property has no initializer.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeLineSpacing = 0.025f
        relativeInsets.apply {
            setTop(0.1f)
            setLeft(0.1f)
            setBottom(0.1f)
            setRight(0.1f)
        }
        pseudoRandomBackgrounds = PseudoArrayRandom({ TextDesignEqualWidthBackground.backgrounds }).alsoAddTo(seedPool)
    }


    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        relativeLineSpacing = 0.025f
        relativeInsets.apply {
            setTop(0.1f)
            setLeft(0.1f)
            setBottom(0.1f)
            setRight(0.1f)
        }
        pseudoRandomBackgrounds = PseudoArrayRandom({ TextDesignEqualWidthBackground.backgrounds }).alsoAddTo(seedPool)
    }

    /**
     * Records whether a script-font row was already handed out during the current
     * generateLayoutData call.
     */
    private var alreadyContainsARowWithScriptFont = false

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Reset before delegating, so every generated layout can again have one script-font row.
        alreadyContainsARowWithScriptFont = false
        return super.generateLayoutData(text, width)
    }

    private val pseudoRandomBackgrounds: PseudoArrayRandom<TextDesignEqualWidthBackground>

    /**
     * The getter ignores the stored field and returns a value from pseudoRandomBackgrounds on
     * every read.
     */
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackgrounds.get()

    override fun modifiedText(inputText: String): String {
        // Uppercasing is applied after the parent's own changes to the text.
        return super.modifiedText(inputText).toUpperCase()
    }

    override fun fontForRow(index: Int, words: Words): FontAsset {
        var font = super.fontForRow(index, words)
        // Trace: if the parent picks the script font for row 1, row 1 keeps it and the flag is
        // set; if it picks it again for row 4, row 4 gets bungee inline.
        if (font.id == "imgly_font_petit_formal_script") {
            if (alreadyContainsARowWithScriptFont) {
                font = assetConfig.requireAssetById(FontAsset::class, "imgly_font_bungee_inline")
            }
            alreadyContainsARowWithScriptFont = true
        }

        return font
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Lowercases only the row set in the script font; all other rows keep the uppercased words
        // from modifiedText.
        val rowWords = if (attributes.font.id == "imgly_font_petit_formal_script") {
            words.copyInLowerCase()
        } else {
            words
        }

        return TextDesignRowSingle(
                rowWords,
                width,
                attributes)
    }

    companion object {

        /**
         * The script font is last in the list that the parent draws row fonts from.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_ultra",
                "imgly_font_bungee_inline",
                "imgly_font_petit_formal_script"
        )

        @JvmField
        val ID = "imgly_text_design_equal_width"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignEqualWidth> = object : Parcelable.Creator<TextDesignEqualWidth> {
            override fun createFromParcel(source: Parcel) = TextDesignEqualWidth(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
        }
    }

}
