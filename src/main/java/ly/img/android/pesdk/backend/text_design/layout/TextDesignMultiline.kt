package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * [TextDesignMultiline] is a [TextDesignMasked] whose one multi-line row is wider than high
 */
open class TextDesignMultiline : TextDesignMasked {

    constructor(parcel: Parcel) : super(parcel)

    constructor() : super(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Not square, so the fixed RELATIVE_HEIGHT below decides the box aspect.
     */
    override val squareLayout: Boolean
        get() = false

    /**
     * The row gets its height before layout: with a height, the row wraps the text into lines that
     * fit the box aspect, instead of fitting the height to the text.
     */
    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow =
            super.randomLayoutRow(words, index, width, attributes).apply { size.height = width * RELATIVE_HEIGHT }

    companion object {

        /**
         * The row's height as a fraction of its width.
         */
        private const val RELATIVE_HEIGHT = 0.6f

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold"
        )

        @JvmField
        val ID = "imgly_text_design_multiline"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignMultiline> = object : Parcelable.Creator<TextDesignMultiline> {
            override fun createFromParcel(source: Parcel) = TextDesignMultiline(source)
            override fun newArray(size: Int): Array<TextDesignMultiline?> = arrayOfNulls(size)
        }
    }

}
