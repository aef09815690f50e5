package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Custom row that renders a single image, tinted with the text color.
 */
open class TextDesignRowSingleImage
/**
 * Creates a row that renders a single image.
 *
 * @param width       the max width in physical pixel of the row.
 * @param height      the height in physical pixel of the row.
 * @param image the image to render. This image will be rescaled to fit in the bounding box
 * defined by width and height.
 */
constructor(
        width: Float, height: Float, image: ImageSource = decorative1,
        /**
         * if `true` ImageDrawMode#CENTER will draw the given image in it's original size
         *
         * @see drawingModeAspectFit
         */
        protected var drawingModeAspectFit: Boolean = false)// disable css layout attributes
    : TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {

    protected var image: ImageSource = image

    init {
        // Height is set here because the superclass constructor only takes a width.
        size.height = height
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // The row has no words, so a single empty element covering the whole textFrame keeps the
        // layout pass working with one placeholder.
        val rect = MultiRect.obtain(textFrame)
        return arrayListOf(
                TextDesignElement("", rect, attributes.font)
        )
    }

    override fun render(canvas: Canvas) {
        // A new Paint per render keeps the tint filter from carrying over between rows with
        // different colors.
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        // Tinting with the text color means the image follows the same color changes as text rows
        // instead of keeping its own colors.
        paint.setTintColorFilter(attributes.textColor)

        canvas.drawImage(
                image, textFrame, paint,
                         if (drawingModeAspectFit) ImageDrawMode.CENTER else ImageDrawMode.FIT
                        )
    }

    companion object {
        @JvmField
        val decorative1 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)
        @JvmField
        val decorative2 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)
        @JvmField
        val decorative3 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)
        @JvmField
        val decorative4 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)
        @JvmField
        val celebrate1 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03)
        @JvmField
        val celebrate2 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04)
        @JvmField
        val celebrate3 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
    }
}
