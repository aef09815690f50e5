/*
 * Defines a masked speech-bubble text design whose rows are always masked, always centered, and
 * take their row type from one fixed list of three watercolor types, whatever the words are.
 * Instances come from the default id and fonts, from a parcel through CREATOR, or from a custom id
 * and font list.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignWatercolor : TextDesignMaskedSpeechBubble {


    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Returns the same three-entry list for every row; the words are not inspected.
     */
    override fun rowTypes(words: Words): List<TextDesignMasked.RowType> {
        return possibleRowTypes
    }

    override fun isMasked(): Boolean = true

    override fun alignment(): Paint.Align = Paint.Align.CENTER

    companion object {
        @JvmField
        val ID = "imgly_text_design_watercolor"

        /**
         * Wolesbro appears twice, giving it two of the three font slots.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro")

        @Suppress("DEPRECATION", "RedundantVisibilityModifier")
        @JvmField
        public val CREATOR = object : Parcelable.Creator<TextDesignWatercolor> {
            override fun createFromParcel(source: Parcel): TextDesignWatercolor {
                return TextDesignWatercolor(source)
            }

            override fun newArray(size: Int): Array<TextDesignWatercolor?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Watercolor row types that every row may take.
         */
        private val possibleRowTypes = listOf(
                TextDesignMasked.RowType.watercolor1,
                TextDesignMasked.RowType.watercolor2,
                TextDesignMasked.RowType.watercolor3)
    }


}
