/*
 * A block design that keeps the row logic of TextDesignBlocks and changes only its fonts, its
 * tighter spacing and insets, and the weights of its row kinds. It always uses the default
 * banderoles.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * [TextDesignBlocksCondensed] is a tight block layout in bold fonts that prefers triple rows.
 */
class TextDesignBlocksCondensed : TextDesignBlocks {

    /**
     * Spacing and insets are set here, for every constructor, rather than read from the parcel.
     */
    init {
        // This runs after the init of TextDesignBlocks, so 0.01 and 0.03 replace that class's 0.02
        // and 0.05.
        relativeLineSpacing = 0.01f
        relativeInsets.set(0.03f, 0.03f, 0.03f, 0.03f)
    }

    constructor(parcel: Parcel) : super(parcel)

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, DEFAULT_BANDEROLES)

    /**
     * With these weights a line of three or more words becomes a triple row half the time. A
     * two-word line chooses between single and masked, and once a masked row exists it can only be
     * single.
     */
    override val rowTypes: List<TextMaskType>
        get() = ROW_TYPES

    companion object {
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_galano_grotesque_bold",
                "imgly_font_campton_bold"
        )

        private val ROW_TYPES = listOf(
                TextMaskType.single,
                TextMaskType.masked,
                TextMaskType.triple,
                TextMaskType.triple
        )

        @JvmField
        val ID = "imgly_text_design_blocks_condensed"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksCondensed> = object : Parcelable.Creator<TextDesignBlocksCondensed> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksCondensed(source)
            override fun newArray(size: Int): Array<TextDesignBlocksCondensed?> = arrayOfNulls(size)
        }
    }

}
