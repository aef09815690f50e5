/*
 * Lays out a row's words as three text blocks: two lines stacked in one column and a third line in
 * a column beside them. The words are joined into three strings and measured at a fixed trial
 * height. The two stacked lines are fitted into a shared height, then that column and the side
 * line are fitted into the row width, and the stacked sizes are rescaled to match. Orientation
 * picks which column sits on the left and which string fills the side column. The method sets
 * size.height and returns one element per line.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowTriple(
        words: Words,
        width: Float,
        attributes: TextDesignAttributes,
        var orientation: Orientation = Orientation.left
) : TextDesignRow(words, width, attributes) {
    enum class Orientation {
        right, left
    }

    companion object {
        const val NUMBER_OF_ROWS = 3
        @JvmField
        val RELATIVE_OFFSET_BETWEEN_COLUMNS = 0.02f
        @JvmField
        val RELATIVE_OFFSET_BETWEEN_ROWS = 0.05f
        const val DUMMY_ROW_HEIGHT = 1000f
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // With no words, return early, before wordGroups is indexed at positions 0 to 2.
        if (words.size <= 0) return ArrayList()

        val wordGroups: List<String> = words.joined(NUMBER_OF_ROWS)
        var lines = arrayOf<String>()

        // Left sends the third group to the side column; right sends the first group there,
        // because textAreas index 2 is the side column.
        when (orientation) {
            Orientation.left -> {
                lines = arrayOf(wordGroups[0], wordGroups[1], wordGroups[2])
            }
            Orientation.right -> {
                lines = arrayOf(wordGroups[1], wordGroups[2], wordGroups[0])
            }
        }

        val drawableFont = DrawableFont(attributes.font)
        // Only ratios of these bounds matter, since every size is rescaled later.
        val unscaledLineBounds = Array<MultiRect>(lines.size) {
            drawableFont.boundsOf(lines[it], DUMMY_ROW_HEIGHT)
        }
        // The budget of 1000 - 50 = 950 leaves a 5% gap between the two stacked lines.
        var verticalGroupSizes = TextDesignUtils.fitTwoInHeight(
                DUMMY_ROW_HEIGHT - DUMMY_ROW_HEIGHT * RELATIVE_OFFSET_BETWEEN_ROWS,
                unscaledLineBounds[0].width, unscaledLineBounds[0].height,
                unscaledLineBounds[1].width, unscaledLineBounds[1].height)
        // The stacked column enters this fit as a block verticalGroupSizes[0] wide and
        // DUMMY_ROW_HEIGHT tall. For a width of 500, the budget is 490, which keeps 10 for the
        // column gap.
        var horizontalGroupSizes = TextDesignUtils.fitTwoInWidth(
                size.width - size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS,
                verticalGroupSizes[0], DUMMY_ROW_HEIGHT,
                unscaledLineBounds[2].width, unscaledLineBounds[2].height)

        // This is the fitted width of the stacked column divided by its trial width, and it is
        // applied to all four stacked values.
        val scaleFactor = horizontalGroupSizes[0] / verticalGroupSizes[0]
        for (i in verticalGroupSizes.indices) {
            verticalGroupSizes[i] *= scaleFactor
        }

        var verticalGroupSizesXStart = 0f
        var horizontalGroupSizesXStart = 0f
        when (orientation) {
            Orientation.left -> {
                verticalGroupSizesXStart = 0f
                // The side column starts after the stacked column's fitted width plus the 2% gap.
                horizontalGroupSizesXStart = verticalGroupSizesXStart + horizontalGroupSizes[0] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
            Orientation.right -> {
                horizontalGroupSizesXStart = 0f
                // Here the stacked column starts after the side line's width plus the gap.
                verticalGroupSizesXStart = horizontalGroupSizesXStart + horizontalGroupSizes[2] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
        }

        val textAreas = arrayOf(
                MultiRect.obtain().apply {
                    this.left = verticalGroupSizesXStart
                    this.top = 0f
                    this.right = left + verticalGroupSizes[0]
                    this.bottom = top + verticalGroupSizes[1]
                },
                MultiRect.obtain().apply {
                    this.left = verticalGroupSizesXStart
                    // The second line starts below the first, plus a gap of 5% of the fitted
                    // stacked height.
                    this.top = verticalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS
                    this.right = left + verticalGroupSizes[2]
                    this.bottom = top + verticalGroupSizes[3]
                },
                MultiRect.obtain().apply {
                    this.left = horizontalGroupSizesXStart
                    this.top = 0f
                    this.right = left + horizontalGroupSizes[2]
                    this.bottom = top + horizontalGroupSizes[3]
                })

        // This adds the same 5% as the gap above.
        size.height = horizontalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS

        val elements = ArrayList<TextDesignElement>(NUMBER_OF_ROWS)
        for (i in 0 until NUMBER_OF_ROWS) {
            // Strings and areas pair by index, so the reorder of lines decides which area each
            // string fills.
            elements.add(TextDesignElement(lines[i], textAreas[i],
                    attributes.font, 0f, true))
        }

        return elements
    }
}
