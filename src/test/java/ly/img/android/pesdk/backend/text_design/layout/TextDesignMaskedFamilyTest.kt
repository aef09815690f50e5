/*
 * Checks the masked text designs (masked box, badge, speech bubble, comic speech bubble and
 * watercolor) by laying the sample text out through one shared state handler and sampling pixel
 * colours of a drawing. The first test uses seed 0 and checks that the result repeats after a
 * layout with seed 1. The second sweeps twenty seeds and two text lengths per design to check
 * shape choice, masking and minimum height. Both read the declared field image of
 * TextDesignRowMasked by reflection through the image helper, so renaming that field breaks them.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.count
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked.RowType
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.newStateHandler
import ly.img.android.pesdk.backend.text_design.type.Words
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignMaskedFamilyTest {

    /**
     * One state handler serves every layout and drawing in this class; the layout helper is called
     * with a design, a text and a seed.
     */
    private val host = newStateHandler()
    private val text = "Hello brave new World"

    /** The shape the row draws (the row keeps it protected). */
    private fun TextDesignRow.image() = TextDesignRowMasked::class.java.getDeclaredField("image")
        .apply { isAccessible = true }.get(this) as ImageSource

    /**
     * Reduces a layout to the values compared after a re-layout: per row its words, height, font
     * id, alignment, masking, shape image and the element frames as printed strings. The cast
     * throws for any row that is not a TextDesignRowMasked.
     */
    private fun TextDesignLayoutData.signature() = rows.map {
        listOf(it.words.toList(), it.size.height, it.attributes.font.id, it.attributes.alignment,
            (it as TextDesignRowMasked).isMasked, it.image(), it.elements.map { e -> "${e.frame}" })
    }

    @Test
    fun eachMaskedDesignLaysOutOneLowerCaseRowInItsShapeAndDrawsIt() {
        // Each design is paired with the row types whose images it may pick; the comic bubble may
        // take only the third and fifth speech bubbles.
        mapOf(
            TextDesignMasked() to listOf(RowType.box),
            TextDesignMaskedBadge() to listOf(RowType.badge1, RowType.badge2, RowType.badge3, RowType.badge4),
            TextDesignMaskedSpeechBubble() to listOf(RowType.speechBubble1, RowType.speechBubble2,
                RowType.speechBubble3, RowType.speechBubble4, RowType.speechBubble5),
            TextDesignMaskedSpeechBubbleComic() to listOf(RowType.speechBubble3, RowType.speechBubble5),
            TextDesignWatercolor() to listOf(RowType.watercolor1, RowType.watercolor2, RowType.watercolor3)
        ).forEach { (design, shapes) ->
            val name = design.javaClass.simpleName
            val layout = host.layout(design, text, 0)
            // single() fails unless the whole text lands in one row, and the cast fails unless
            // that row is a TextDesignRowMultiline.
            val row = layout.rows.single() as TextDesignRowMultiline
            // The row keeps the text as one lowercased word: here "hello brave new world".
            assertEquals(name, listOf(text.lowercase()), row.words.toList())
            assertTrue(name, row.image() in shapes.map { it.image })
            // A layout with another seed runs in between, so a design that carried state from one
            // layout into the next seeded result would fail the comparison below.
            host.layout(design, text, 1)
            assertEquals(name, layout.signature(), host.layout(design, text, 0).signature())

            // Drawn in red: the shape is red; unmasked, the text is white on it, masked, it is a hole in it.
            val bitmap = host.draw(design, text, 0, Color.RED, false)
            // Frames are in a layout space 1000 units wide, and s scales them to bitmap pixels;
            // for a 500-pixel-wide bitmap s is 0.5.
            val s = bitmap.width / 1000f
            val frame = row.textFrame(row.elements[0], 1000f)
            // Crops the drawing to the first element's text frame, so the counts below look only
            // inside the text.
            val inText = Bitmap.createBitmap(bitmap, (frame.left * s).toInt(), (frame.top * s).toInt(),
                (frame.width() * s).toInt(), (frame.height() * s).toInt())
            // The colour tests use loose thresholds so anti-aliased pixels still count: white
            // needs full alpha and green above 200, red needs full alpha, red above 200 and green
            // below 60.
            val white = { c: Int -> Color.alpha(c) == 255 && Color.green(c) > 200 }
            val red = { c: Int -> Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60 }
            // In both cases more than 100 red pixels of the shape must lie inside the text frame.
            assertTrue(name, inText.count(red) > 100)
            // A masked row cuts the text out of the shape, so no white pixel may appear anywhere
            // and more than 50 pixels in the frame must be mostly transparent; an unmasked row
            // must show more than 50 white pixels there.
            if (row.isMasked) {
                assertEquals(name, 0, bitmap.count(white))
                assertTrue(name, inText.count { Color.alpha(it) < 128 } > 50)
            } else {
                assertTrue(name, inText.count(white) > 50)
            }
        }
    }

    @Test
    fun shapeComesFromRowTypesMaskingFromIsMaskedAndHeightIsAtLeastTheMinimumRatio() {
        val designs = listOf(TextDesignMaskedBadge(), TextDesignMaskedSpeechBubble(),
            TextDesignMaskedSpeechBubbleComic(), TextDesignWatercolor())
        // A short text may take every bubble, a long one only the stretchable ones.
        for (design in designs) for (words in listOf("hi you", "a text longer than twenty characters")) {
            val picked = HashSet<ImageSource>()
            // Twenty seeds for each design and each text.
            for (seed in 0L until 20L) {
                val row = host.layout(design, words, seed).rows.single() as TextDesignRowMultiline
                // The whole text is passed as one word; single() fails if the row's image matches
                // no row type or more than one.
                val type = design.rowTypes(Words(listOf(words))).single { it.image == row.image() }
                picked += type.image
                // The design is reseeded so that isMasked answers for this seed, and it must agree
                // with the laid out row.
                design.setSeed(seed)
                assertEquals(design.isMasked(), row.isMasked)
                if (design is TextDesignWatercolor) assertTrue(row.isMasked)
                // The row's height must reach its width times the type's minimum ratio; for
                // example a row 1000 wide with ratio 0.4 needs a height of at least 400.
                assertTrue("$type ${row.size.height}", row.size.height >= row.size.width * type.minimumHeightRatio)
            }
            // More than one shape must occur over the twenty seeds, for the short text and the
            // long one alike.
            assertTrue(picked.size > 1)
        }
    }
}
