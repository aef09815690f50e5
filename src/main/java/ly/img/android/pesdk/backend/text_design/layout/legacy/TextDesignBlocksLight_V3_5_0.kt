package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Different size elements on the background in 3 styles.
 * Restructured in version 3.5.0
 *
 * @constructor Creates a new TextDesign Sticker instance.
 */
open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {

    /**
     * The parcel to create the instance from.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Default constructor of this instance.
     */
    constructor() : super()

    /**
     * Store the version for legacy checks, if this sticker will be load into the pesdk_backend_text_design module.
     */
    override val legacyVersion = SemVersion(3, 5, 0)

    /**
     * Lays out every line as its own row, in line order, so the returned list has exactly one row
     * per entry of lines; an empty list gives no rows.
     */
    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        val rows = lines.mapIndexed { lineIndex, rowElement ->
            val fonts = fontForRow(lineIndex, rowElement)
            val textDesignAttributes = TextDesignAttributes(fonts)
            // The font and the layout variant are both chosen by lineIndex, so the same lines
            // always map to the same row styles for a given seed state.
            val row = randomLayoutRow(rowElement, lineIndex, width, textDesignAttributes)
            // Each row is laid out before it is returned, so callers receive rows with their final
            // geometry.
            row.layout()
            row
        }
        return rows.toMutableList()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism needs
         * to find it by reflection.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksLight_V3_5_0(source)

            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight_V3_5_0?>(size)
        }
    }
}
