package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

/**
 * A sunshine, as a vector
 * Last massive version was 3.5.0.
 */
open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {
    /**
     * A constructor to create an instance from parcel.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The default constructor to create this instance.
     */
    constructor() : super()

    /**
     * Runs after the chosen constructor, so these values also override whatever the parcel
     * constructor restored.
     */
    init {
        relativeInsets.apply {
            top = 0F
            // Insets are relative to the form size: 0.3 on left and right leaves a horizontal
            // margin, with none above or below.
            left = 0.3F
            bottom = 0F
            right = 0.3F
        }
        // A very flat form height of 2.5 percent, kept for the 3.5.0 layout.
        relativeFormHeight = RELATIVE_FORM_HEIGHT
    }

    /**
     * Store the version for legacy checks, if this sticker will be load into the pesdk_backend_text_design module.
     */
    override val legacyVersion = SemVersion(3, 5, 0)

    companion object {
        private const val RELATIVE_FORM_HEIGHT = 0.025F

        /**
         * A creator to create instances of the [TextDesignSunshine_V3_5_0]
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine_V3_5_0> {
            // Must read the parcel in the same order the superclass wrote it.
            override fun createFromParcel(source: Parcel) = TextDesignSunshine_V3_5_0(source)

            override fun newArray(size: Int) = arrayOfNulls<TextDesignSunshine_V3_5_0?>(size)
        }
    }

}
