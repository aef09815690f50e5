package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * [TextDesignRotated] shears all its rows by one angle picked with the seed, and adds sheared form
 * rows above and/or below the text
 */
open class TextDesignRotated : TextDesign {

    constructor(parcel: Parcel) : super(parcel)

    constructor() : super(ID, DEFAULT_FONT_IDENTIFIERS)

    init {
        relativeLineSpacing = 0.025f
        // The renderer skews each row around the layout's left edge, so at the right edge the rows
        // rise by up to MAX_SHEARING * (1 - SIDE_INSET) of the width. The top inset makes room for
        // that at any picked angle.
        relativeInsets.set(SIDE_INSET, MAX_SHEARING / 100f * (1 - SIDE_INSET) + SIDE_INSET, SIDE_INSET, SIDE_INSET)
    }

    /**
     * The shearing in hundredths of the skew factor.
     */
    private val pseudoRandomShearing = PseudoRangeRandom { MIN_SHEARING..MAX_SHEARING }.alsoAddTo(seedPool)

    /**
     * Draws 0, 1 or 2, one of the FORM_* values below; the range relies on FORM_ABOVE and
     * FORM_ABOVE_AND_BELOW being its two ends.
     */
    private val pseudoRandomFormPlacement = PseudoRangeRandom { FORM_ABOVE..FORM_ABOVE_AND_BELOW }.alsoAddTo(seedPool)

    private val pseudoRandomFormType = PseudoArrayRandom { TextDesignRowForm.FormType.values() }.alsoAddTo(seedPool)

    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        // postSkew takes a skew factor (tan of the angle). It is negative, so the rows rise to the
        // right. One factor per layout, shared by the text rows and the form rows.
        val shearingAngle = -pseudoRandomShearing.get() / 100f
        val formPlacement = pseudoRandomFormPlacement.get()

        return super.layoutRows(lines, width).apply {
            // Only the text rows get the angle here, because the form rows are added afterwards
            // and take it through their constructor.
            forEach { it.shearingAngle = shearingAngle }
            // Both checks use !=, so FORM_ABOVE_AND_BELOW adds a form row at each end; index 0
            // puts the upper one before the text rows.
            if (formPlacement != FORM_BELOW) add(0, formRow(width, shearingAngle))
            if (formPlacement != FORM_ABOVE) add(formRow(width, shearingAngle))
        }
    }

    /**
     * Each call draws its own form type, so the upper and lower forms can differ. The height is
     * 1/16 of the width, e.g. 62.5 for a width of 1000.
     */
    private fun formRow(width: Float, shearingAngle: Float): TextDesignRow =
            TextDesignRowForm(width, width * RELATIVE_FORM_HEIGHT, shearingAngle, pseudoRandomFormType.get()).apply { layout() }

    companion object {

        private const val MIN_SHEARING = 10
        /**
         * Skew factors run from 0.10 to 0.25. At the top end the top inset is 0.25 * 0.95 + 0.05 =
         * 0.2875 of the width.
         */
        private const val MAX_SHEARING = 25

        private const val FORM_ABOVE = 0
        private const val FORM_BELOW = 1
        private const val FORM_ABOVE_AND_BELOW = 2

        private const val SIDE_INSET = 0.05f

        private const val RELATIVE_FORM_HEIGHT = 1f / 16f

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold",
                "imgly_font_galano_grotesque_bold",
                "imgly_font_bungee_inline"
        )

        @JvmField
        val ID = "imgly_text_design_rotated"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignRotated> = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel) = TextDesignRotated(source)
            override fun newArray(size: Int): Array<TextDesignRotated?> = arrayOfNulls(size)
        }
    }

}
