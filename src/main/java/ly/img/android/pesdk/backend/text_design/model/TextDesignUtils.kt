package ly.img.android.pesdk.backend.text_design.model

import androidx.annotation.Size

class TextDesignUtils {
    companion object {
        /**
         * Fits two objects of the same height side by side into [frameWidth]
         *
         * @return Four float values: Returns in order: width, height for
         * the first element and width, height for the second element
         */
        @JvmStatic
        @Size(4)
        fun fitTwoInWidth(
            frameWidth: Float,
            firstObjWidth: Float,
            firstObjHeight: Float,
            secondObjWidth: Float,
            secondObjHeight: Float
        ): FloatArray {
            // The shared denominator scales both objects to one common height so that their widths
            // add up to frameWidth exactly.
            val denominator = (secondObjHeight * firstObjWidth) + (secondObjWidth * firstObjHeight)
            // Example: frame 100 with objects 1x1 and 3x1 gives denominator 4, widths 25 and 75, and
            // height 25 for both.
            val firstWidth = firstObjWidth * secondObjHeight * frameWidth / denominator
            val height = firstObjHeight * secondObjHeight * frameWidth / denominator
            // The second width is taken as the remainder so that the two widths always sum to
            // frameWidth despite float rounding.
            val secondWidth = frameWidth - firstWidth

            return floatArrayOf(
                firstWidth, height,
                secondWidth, height
            )
        }

        /**
         * The counterpart of fitTwoInWidth: the objects get one common width and are stacked so
         * that their heights fill frameHeight. A zero denominator yields NaN or infinity.
         */
        @JvmStatic
        @Size(4)
        fun fitTwoInHeight(
            frameHeight: Float,
            firstObjWidth: Float,
            firstObjHeight: Float,
            secondObjWidth: Float,
            secondObjHeight: Float
        ): FloatArray {
            val denominator = secondObjHeight * firstObjWidth + secondObjWidth * firstObjHeight
            val width = firstObjWidth * secondObjWidth * frameHeight / denominator
            val firstHeight = firstObjHeight * secondObjWidth * frameHeight / denominator

            return floatArrayOf(
                width, firstHeight,
                width, frameHeight - firstHeight
            )
        }
    }
}
