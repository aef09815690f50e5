package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * [TextDesignEqualWidthFat] is a [TextDesignEqualWidth] in heavier fonts, on the same equal width backgrounds
 */
open class TextDesignEqualWidthFat : TextDesignEqualWidth {

    /**
     * Restores everything through TextDesignEqualWidth; this class adds no parcel data.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Only the id and fonts differ from TextDesignEqualWidth.
     */
    constructor() : super(ID, DEFAULT_FONT_IDENTIFIERS)

    companion object {

        /**
         * Heavy fonts only. Without the script font, the one-script-row rule of [TextDesignEqualWidth]
         * never applies here.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_ultra",
                "imgly_font_campton_bold",
                "imgly_font_galano_grotesque_bold"
        )

        @JvmField
        val ID = "imgly_text_design_equal_width_fat"

        // Declared here so a parcel restores a TextDesignEqualWidthFat, not its superclass.
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignEqualWidthFat> = object : Parcelable.Creator<TextDesignEqualWidthFat> {
            override fun createFromParcel(source: Parcel) = TextDesignEqualWidthFat(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> = arrayOfNulls(size)
        }
    }

}
