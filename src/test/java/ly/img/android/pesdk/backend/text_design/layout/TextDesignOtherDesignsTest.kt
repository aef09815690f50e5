/*
 * Checks the equal width designs (two variants), the multiline, particles and rotated designs by
 * laying out and drawing text through one shared state handler. layoutKeepingWords is the common
 * gate: it checks that no word is lost and that a layout repeats after one with another seed.
 * rowArea and paintedAroundRows split a drawing into the inset area that holds the rows and the
 * margin around it. Pixel tests then check where each design puts its ink, and the rotated tests
 * compare the measured slope of the drawn edges with the rows' shearing angle.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.count
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.newStateHandler
import ly.img.android.pesdk.backend.text_design.rowWords
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class TextDesignOtherDesignsTest {

    private val host = newStateHandler()
    private val text = "Hello brave new World"
    /**
     * Any pixel with nonzero alpha counts as drawn.
     */
    private val painted = { c: Int -> Color.alpha(c) > 0 }

    /**
     * Compares rows by class, words, height, shearing angle and font id, and form rows also by
     * their private type field read by reflection. The layout's background is appended as one more
     * element, so it is compared with equals as well.
     */
    private fun TextDesignLayoutData.signature() = rows.map {
        listOf(it.javaClass, it.words.toList(), it.size.height, it.shearingAngle, it.attributes.font.id,
            (it as? TextDesignRowForm)?.let { form ->
                TextDesignRowForm::class.java.getDeclaredField("type").apply { isAccessible = true }.get(form)
            })
    } + listOf(background)

    /** Lays the text out; all its words are kept, and the same seed gives the same layout after another seed. */
    private fun layoutKeepingWords(design: TextDesign, seed: Long, case: (String) -> String = { it }): TextDesignLayoutData {
        val layout = host.layout(design, text, seed)
        // Both sides pass through the case mapping, since designs change letter case; with
        // uppercase both become HELLO, BRAVE, NEW, WORLD.
        assertEquals(text.split(" ").map(case), layout.rowWords().map(case))
        // A layout with seed + 1 runs in between before the same seed is laid out again and
        // compared.
        host.layout(design, text, seed + 1)
        assertEquals(layout.signature(), host.layout(design, text, seed).signature())
        return layout
    }

    /** The part of a drawing of the layout inside its insets, where the rows are. */
    private fun Bitmap.rowArea(layout: TextDesignLayoutData): Bitmap {
        // All four insets are fractions of the width, so top and bottom are multiplied by width
        // too. Left and top are rounded up and the right and bottom amounts truncated; for example
        // width 400 and left inset 0.1 start the crop at x 40.
        val insets = layout.relativeInsets
        val left = ceil(insets.left * width).toInt()
        val top = ceil(insets.top * width).toInt()
        return Bitmap.createBitmap(this, left, top, width - (insets.right * width).toInt() - left,
            height - (insets.bottom * width).toInt() - top)
    }

    /**
     * Drawn pixels of the whole bitmap minus those inside the row area, which is the ink around
     * the rows such as a background at the edges.
     */
    private fun Bitmap.paintedAroundRows(layout: TextDesignLayoutData) = count(painted) - rowArea(layout).count(painted)

    @Test
    fun equalWidthDesignsKeepTheirWordsAndDrawTheirBackgroundAtTheEdges() {
        for (design in listOf(TextDesignEqualWidth(), TextDesignEqualWidthFat())) {
            val layout = layoutKeepingWords(design, 3) { it.uppercase() }
            assertTrue(layout.background in TextDesignEqualWidthBackground.backgrounds)
            // More than 500 drawn pixels must lie outside the row area.
            assertTrue(host.draw(design, text, 3, Color.RED, false).paintedAroundRows(layout) > 500)
        }
    }

    @Test
    fun equalWidthSetsAtMostOneRowInTheScriptFont() {
        val design = TextDesignEqualWidth()
        val words = "one two three four five six seven eight nine ten eleven twelve"
        // Counts, for each of sixty seeds, the rows of a twelve-word text that are set in the
        // script font.
        val scriptRows = (0L until 60L).map { seed ->
            host.layout(design, words, seed).rows.count { it.attributes.font.id == "imgly_font_petit_formal_script" }
        }
        // No layout may hold two or more script rows.
        assertTrue(scriptRows.max() <= 1)
        // The limit holds per layout: later layouts get a script row again.
        assertTrue(scriptRows.count { it == 1 } > 1)
    }

    @Test
    fun multilineDesignSetsTheTextAsOneBlockOfLinesInAWideRow() {
        val layout = layoutKeepingWords(TextDesignMultiline(), 1) { it.lowercase() }
        val row = layout.rows.single() as TextDesignRowMultiline
        assertTrue(row.size.height < row.size.width)
        // The bounds of the whole text as one line at size 1000 in the row's font give the aspect
        // that a single line would have.
        val line = DrawableFont(row.attributes.font).boundsOf(row.words.single(), 1000f)
        val block = row.elements.single().frame
        // The block's width-to-height ratio must be under half that of one line, so the text is
        // broken over lines; a 10:1 line needs a block narrower than 5:1.
        assertTrue(block.width() / block.height() < line.width() / line.height() / 2)
        val bitmap = host.draw(TextDesignMultiline(), text, 1, Color.RED, false)
        // More than half of all pixels must be drawn.
        assertTrue(bitmap.count(painted) > bitmap.width * bitmap.height / 2)
    }

    @Test
    fun particlesDesignDrawsParticlesOfASeededKindAroundTheText() {
        // Twelve seeds must together produce all three particle background kinds; the !! throws if
        // a layout has no background.
        val kinds = (0L until 12L).map { host.layout(TextDesignParticles(), text, it).background!!.javaClass }
        assertEquals(setOf(TextDesignParticlesBackgroundBrush::class.java, TextDesignParticlesBackgroundCircle::class.java,
            TextDesignParticlesBackgroundTriangle::class.java), kinds.toSet())
        // No case mapping here, so the words must stay exactly as typed.
        val layout = layoutKeepingWords(TextDesignParticles(), 1)
        assertTrue(host.draw(TextDesignParticles(), text, 1, Color.RED, false).paintedAroundRows(layout) > 500)
    }

    @Test
    fun particlesNeverCoverTheTextArea() {
        for (words in listOf("Hi there", "one two three four five six seven eight nine ten eleven twelve")) {
            for (seed in 0L until 15L) {
                val layout = host.layout(TextDesignParticles(), words, seed)
                // A 400-pixel-wide bitmap with the layout's aspect; a layout 1000 by 500 gives 400
                // by 200.
                val bitmap = Bitmap.createBitmap(400, Math.round(400 * layout.size.height / layout.size.width),
                    Bitmap.Config.ARGB_8888)
                // Only the background is rendered, with a PseudoRandom built from the same seed,
                // so any ink in the bitmap comes from the particles.
                layout.background!!.render(Canvas(bitmap), SizeValue(400f, bitmap.height.toFloat()),
                    layout.relativeInsets, Color.RED, PseudoRandom(seed))
                // Some particles must be drawn, yet none of them inside the row area; the message
                // names the text and the seed of a failing case.
                assertTrue(bitmap.count(painted) > 0)
                assertEquals("$words $seed", 0, bitmap.rowArea(layout).count(painted))
            }
        }
    }

    @Test
    fun rotatedDesignDrawsItsRowsAndFormsSheared() {
        // The first seed from 0 to 20 whose layout starts and ends with a form row; first() throws
        // if no seed does.
        val seed = (0L..20L).first { host.layout(TextDesignRotated(), text, it).rows.let { rows ->
            rows.first() is TextDesignRowForm && rows.last() is TextDesignRowForm } }
        val layout = layoutKeepingWords(TextDesignRotated(), seed)
        val bitmap = host.draw(TextDesignRotated(), text, seed, Color.RED, false)
        // The forms above and below the text are the outermost ink; their edges rise to the right by the skew factor.
        val ys = (0 until bitmap.height).toList()
        // Ink means alpha above 128 within 8 pixels either side of x on row y, so a thin edge is
        // still found.
        fun ink(x: Int, y: Int) = (x - 8..x + 8).any { Color.alpha(bitmap.getPixel(it, y)) > 128 }
        val x1 = bitmap.width / 5
        val x2 = bitmap.width * 4 / 5
        // Slope between the first inked rows at one fifth and four fifths of the width. For
        // example, y 60 at x 100 and y 40 at x 400 give -20/300, about -0.067, which must match
        // the shearing angle within 0.02.
        val top = (ys.first { ink(x2, it) } - ys.first { ink(x1, it) }).toFloat() / (x2 - x1)
        // The same slope taken from the last inked rows, at the bottom edge.
        val bottom = (ys.last { ink(x2, it) } - ys.last { ink(x1, it) }).toFloat() / (x2 - x1)
        assertEquals(layout.rows[0].shearingAngle, top, 0.02f)
        assertEquals(layout.rows[0].shearingAngle, bottom, 0.02f)
    }

    @Test
    fun rotatedRowsAllShareTheLayoutsNegativeAngle() {
        val angles = (0L until 20L).map { seed ->
            val layout = host.layout(TextDesignRotated(), text, seed)
            // distinct().single() fails unless every row of the layout has the same shearing
            // angle.
            val angle = layout.rows.map { it.shearingAngle }.distinct().single()
            // A skew factor: negative (rising to the right), and the top inset leaves room for the rise.
            assertTrue("$angle", angle < 0f && -angle * (1 - layout.relativeInsets.right) <= layout.relativeInsets.top)
            // Every seed must give a form row at the top or at the bottom.
            assertTrue(layout.rows.first() is TextDesignRowForm || layout.rows.last() is TextDesignRowForm)
            angle
        }
        // The angle must vary over the twenty seeds.
        assertTrue(angles.distinct().size > 1)
    }
}
