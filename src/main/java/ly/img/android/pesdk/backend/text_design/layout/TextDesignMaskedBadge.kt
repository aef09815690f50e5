package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * The single lowercase row of [TextDesignMasked] inside one of the badges, picked with the seed.
 * Masking and alignment are those of [TextDesignMaskedSpeechBubble].
 */
open class TextDesignMaskedBadge : TextDesignMaskedSpeechBubble {

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Both other constructors funnel into this one.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Every badge fits any text, so the words are ignored.
     */
    override fun rowTypes(words: Words): List<TextDesignMasked.RowType> = possibleRowTypes

    companion object {
        @JvmField
        val ID = "imgly_text_design_masked_badge"

        /**
         * Declared here so a parcel restores a badge, not a speech bubble.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedBadge = TextDesignMaskedBadge(source)

            override fun newArray(size: Int): Array<TextDesignMaskedBadge?> = arrayOfNulls(size)
        }

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_campton_bold",
            "imgly_font_ultra")

        /**
         * There is no long-text subset here: any text length may get any of the four badges.
         */
        private val possibleRowTypes = listOf(
            TextDesignMasked.RowType.badge1,
            TextDesignMasked.RowType.badge2,
            TextDesignMasked.RowType.badge3,
            TextDesignMasked.RowType.badge4)
    }
}
