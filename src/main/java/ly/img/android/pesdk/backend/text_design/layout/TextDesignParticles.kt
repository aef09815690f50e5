package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle

/**
 * [TextDesignParticles] is a row layout surrounded by brush, circle or triangle particles, the kind picked with the seed
 */
open class TextDesignParticles : TextDesign {

    constructor(parcel: Parcel) : super(parcel)

    constructor() : super(ID, DEFAULT_FONT_IDENTIFIERS)

    init {
        // These values replace any the superclass read from the parcel.
        relativeLineSpacing = 0.025f
        // The particles are kept out of the inset area, where the rows are. Each inset band is
        // wider than the largest particle (2 * 0.06 of the width), so particles fit on every side.
        relativeInsets.set(RELATIVE_INSET, RELATIVE_INSET, RELATIVE_INSET, RELATIVE_INSET)
    }

    /**
     * BACKGROUNDS lives in the companion, so every instance picks from the same background
     * objects.
     */
    private val pseudoRandomBackgrounds = PseudoListRandom { BACKGROUNDS }.alsoAddTo(seedPool)

    /**
     * Each read draws from the seeded picker, like [TextDesignEqualWidth]. generateLayoutData reads
     * it once per layout.
     */
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackgrounds.get()

    companion object {

        // The inset is 0.15 of the width, more than the largest particle's 0.12.
        private const val RELATIVE_INSET = 0.15f

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold",
                "imgly_font_permanent_marker",
                "imgly_font_galano_grotesque_bold"
        )

        // The order of this list decides which kind a given seed yields.
        private val BACKGROUNDS: List<TextDesignParticlesBackground> = listOf(
                TextDesignParticlesBackgroundBrush(),
                TextDesignParticlesBackgroundCircle(),
                TextDesignParticlesBackgroundTriangle()
        )

        @JvmField
        val ID = "imgly_text_design_particles"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignParticles> = object : Parcelable.Creator<TextDesignParticles> {
            override fun createFromParcel(source: Parcel) = TextDesignParticles(source)
            override fun newArray(size: Int): Array<TextDesignParticles?> = arrayOfNulls(size)
        }
    }

}
