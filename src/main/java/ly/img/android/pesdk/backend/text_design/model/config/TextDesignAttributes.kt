package ly.img.android.pesdk.backend.text_design.model.config

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * Basic drawing information that can be used across multiple words and lines.
 */
data class TextDesignAttributes(
        var font: FontAsset,
        var tintColor: Int = -1,
        var textColor: Int = tintColor,
        var alignment: Paint.Align = Paint.Align.LEFT,
        var lineSpacing: Float = 1f) {

    /**
     * Shared placeholder built with an empty font asset; every default field applies, so textColor
     * equals tintColor.
     */
    companion object {
        @JvmField
        @Suppress("InvalidDefaultFont")
        val DUMMY = TextDesignAttributes(FontAsset("", ""))
    }
}
