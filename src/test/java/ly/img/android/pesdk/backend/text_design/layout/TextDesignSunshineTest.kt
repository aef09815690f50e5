/*
 * Checks the sunshine design and its legacy variant as registered in the asset config. Each layout
 * must put the text between two single-image rows, keep every word in order, hold at most one
 * image row among the text rows and repeat for the same seed. A second test checks which fonts a
 * row of three or four characters may get. It uses a default TextDesignSunshine and one built with
 * only the permanent marker font.
 */
package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.newStateHandler
import ly.img.android.pesdk.backend.text_design.rowWords
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignSunshineTest {

    private val text = "the sun shines on every single word here"

    /**
     * Rows reduced to class, words and height, for comparing two layouts made with one seed.
     */
    private fun TextDesignLayoutData.shape() = rows.map { Triple(it.javaClass, it.words.toList(), it.size.height) }

    @Test
    fun laysTextOutBetweenTwoSunFormsWithAtMostOneImageRow() {
        val stateHandler = newStateHandler()
        // Both variants share TextDesignSunshine.ID, so filtering by that id finds the current
        // design and the legacy one.
        val designs = stateHandler.getStateModel(AssetConfig::class.java).getAssets(TextDesign::class.java)
            .filter { it.id == TextDesignSunshine.ID }
        assertEquals(2, designs.size) // TextDesignSunshine and TextDesignSunshine_V3_5_0

        designs.forEach { design ->
            var imageRowSeen = false
            // Twelve seeds, of which at least one must put an image row among the text rows.
            for (seed in 0L until 12L) {
                val data = stateHandler.layout(design, text, seed)
                val rows = data.rows
                assertTrue(rows.first() is TextDesignRowSingleImage && rows.last() is TextDesignRowSingleImage)
                // The rows between the first and the last one.
                val textRows = rows.subList(1, rows.size - 1)
                assertTrue(textRows.isNotEmpty() && textRows.none { it is TextDesignRowSingleImage })
                assertTrue(rows.all { it.size.height > 0f })
                // All words, in order (rows in some fonts are lowercased, the rest uppercased).
                assertEquals(text.split(" "), data.rowWords().map { it.lowercase() })
                // Only TextDesignRowImage rows count here, and there may be at most one of them
                // per layout.
                val imageRows = textRows.count { it is TextDesignRowImage }
                assertTrue("seed $seed", imageRows <= 1)
                imageRowSeen = imageRowSeen || imageRows == 1

                // A second layout with the same seed must give the same rows.
                assertEquals(data.shape(), stateHandler.layout(design, text, seed).shape())
            }
            assertTrue(imageRowSeen)
        }
    }

    @Test
    fun shortRowsTakeOnlyFontsThatStayReadableThatShort() {
        val stateHandler = newStateHandler()
        // Fonts of the rows that are not single images, laid out with seed 1.
        fun TextDesign.textRowFonts(text: String) =
            stateHandler.layout(this, text, 1).rows.filter { it !is TextDesignRowSingleImage }.map { it.attributes.font.id }

        val sunshine = TextDesignSunshine()
        // Three characters or fewer: neither montserrat light nor wolesbro; four: no montserrat light.
        assertEquals(listOf("imgly_font_permanent_marker"), sunshine.textRowFonts("sun"))
        // Four characters do not exclude wolesbro, yet seed 1 must still give the permanent
        // marker.
        assertEquals(listOf("imgly_font_permanent_marker"), sunshine.textRowFonts("moon"))
        // A font list without those fonts keeps all of its fonts for a short row.
        val markerOnly = TextDesignSunshine(TextDesignSunshine.ID, listOf("imgly_font_permanent_marker"))
        assertEquals(listOf("imgly_font_permanent_marker"), markerOnly.textRowFonts("sun"))
    }
}
