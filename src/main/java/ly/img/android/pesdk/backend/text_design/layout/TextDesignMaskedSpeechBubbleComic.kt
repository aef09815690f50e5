package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A comic speech bubble: hand-lettered fonts, the text drawn on top of the bubble instead of cut
 * out of it, and a bubble picked with the seed from the comic bubbles (the oval and the burst).
 */
open class TextDesignMaskedSpeechBubbleComic : TextDesignMaskedSpeechBubble {

    /**
     * Uses the default id and the hand-lettered fonts.
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * The comic bubbles take any text, so the words are ignored.
     */
    override fun rowTypes(words: Words): List<TextDesignMasked.RowType> = possibleRowTypes

    /**
     * Never masked: like in a comic, the text is lettered on a filled bubble.
     */
    override fun isMasked(): Boolean = false

    companion object {
        @JvmField
        val ID = "imgly_text_design_masked_speech_bubble_comic"

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedSpeechBubbleComic =
                TextDesignMaskedSpeechBubbleComic(source)

            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubbleComic?> = arrayOfNulls(size)
        }

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_handycheera_regular")

        /**
         * Unlike the parent, this list is not filtered by text length, so a long text can still
         * get bubble 3 or 5.
         */
        private val possibleRowTypes = listOf(
            TextDesignMasked.RowType.speechBubble3,
            TextDesignMasked.RowType.speechBubble5)
    }
}
