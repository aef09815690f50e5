package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * [TextDesignBlocksLight] is a block layout in light fonts with wide spacing, where single,
 * masked and triple rows are equally likely.
 */
open class TextDesignBlocksLight : TextDesignBlocks {

    /**
     * Spacing and insets are set here, for every constructor, rather than read from the parcel.
     */
    init {
        // Runs after the init of TextDesignBlocks, so these values replace 0.02 and 0.05. A
        // subclass init may replace them again.
        relativeLineSpacing = 0.04f
        relativeInsets.set(0.1f, 0.1f, 0.1f, 0.1f)
    }

    constructor(parcel: Parcel) : super(parcel)

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Shares the banderoles of TextDesignBlocks; only the id and fonts differ.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, DEFAULT_BANDEROLES)

    override val rowTypes: List<TextMaskType>
        get() = ROW_TYPES

    companion object {
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_montserrat_light",
                "imgly_font_rasa_regular",
                "imgly_font_amberlight"
        )

        /**
         * Each kind appears once, which makes them equally weighted.
         */
        private val ROW_TYPES = listOf(
                TextMaskType.single,
                TextMaskType.masked,
                TextMaskType.triple
        )

        @JvmField
        val ID = "imgly_text_design_blocks_light"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksLight> = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)
            override fun newArray(size: Int): Array<TextDesignBlocksLight?> = arrayOfNulls(size)
        }
    }

}
