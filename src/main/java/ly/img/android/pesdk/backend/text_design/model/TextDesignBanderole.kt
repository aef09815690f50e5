package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Defines a banderole form to draw into under a text
 */
data class TextDesignBanderole(
    internal val image: ImageSource,
    internal val fontId: String,
    private val relativeInsets: MultiRect
) : KParcelable {

    /**
     * Get the stream insets of the text.
     * The scaleWith and scaleHeight have the same relative value.
     * The values are ment to be absolute and are dependent to the current scale of the text.
     *
     * Power over the returned [MultiRect] for free.
     */
    fun insets(width: Float): MultiRect {
        // Works on an obtained copy so the shared relativeInsets of the static presets stay
        // unscaled.
        // The caller owns the returned rect. With width 400 and the small preset, left becomes 0.2
        // times 400, that is 80.
        return MultiRect.obtain(relativeInsets).scaleSize(width)
    }

    /**
     * Field order here must match the parcel constructor: image, then fontId, then insets.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, 0)
        dest.writeString(fontId)
        dest.writeParcelable(relativeInsets, 0)
    }

    companion object {

        /**
         * A small simple banderole without a fold.
         */
        @JvmField
        val small = TextDesignBanderole(
                image = ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
                fontId = "imgly_font_campton_bold",
                relativeInsets = MultiRect.obtain().apply {
                    // Insets are fractions of the text width; the horizontal ones are four times
                    // the vertical ones.
                    top = 0.05f
                    left = 0.2f
                    bottom = 0.05f
                    right = 0.2f
                }
        )

        /**
         * A simple rectangle, for whise backgrounds behind text e.g. captions/subtitles
         */
        @JvmField
        val rectangle = TextDesignBanderole(
                image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
                fontId = "imgly_font_campton_bold",
                relativeInsets = MultiRect.obtain().apply {
                    // One value for all four sides gives the same margin all round, as a fraction
                    // of the width.
                    val padding = 0.05f
                    top = padding
                    left = padding
                    bottom = padding
                    right = padding
                }
        )

        /**
         * Collection of banderoles for celebrations, weddings etc.
         */
        @JvmField
        val celebrate1 = TextDesignBanderole(
                image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
                fontId = "imgly_font_rasa_500",
                relativeInsets = MultiRect.obtain().apply {
                    top = 0.05f
                    left = 0.2f
                    bottom = 0.05f
                    right = 0.2f
                }
        )

        @JvmField
        val celebrate2 = TextDesignBanderole(
                image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
                fontId = "imgly_font_rasa_500",
                relativeInsets = MultiRect.obtain().apply {
                    top = 0.05f
                    left = 0.2f
                    bottom = 0.05f
                    right = 0.2f
                }
        )

        /**
         * JvmField makes CREATOR a static field, as Android requires to rebuild instances from a
         * parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
            override fun createFromParcel(source: Parcel) = TextDesignBanderole(source)

            override fun newArray(size: Int) = arrayOfNulls<TextDesignBanderole?>(size)
        }
    }

    /**
     * The non-null assertions throw if a parcel lacks any field, so a banderole is never built
     * partly filled.
     */
    constructor(parcel: Parcel) : this(
            image = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
            fontId = parcel.readString()!!,
            relativeInsets = parcel.readParcelable<MultiRect>(MultiRect::class.java.classLoader)!!
    )
}
