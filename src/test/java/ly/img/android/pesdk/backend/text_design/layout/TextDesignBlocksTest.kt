/*
 * Tests that the blocks-family designs, taken as registered in the shared handler, lay out a fixed
 * sentence correctly. assertJob checks the rules for seed 7: the row kinds, the words in order
 * once lowercased, the same rows for a repeated seed, pure red pixels when drawn in red, and a
 * one-word and an empty text. rowKindRulesHoldOverSeeds runs seeds 1 to 40 on each design and
 * checks how many masked and triple rows a layout may hold, then which row kinds appear over all
 * seeds.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.count
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.newStateHandler
import ly.img.android.pesdk.backend.text_design.rowWords
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignBlocksTest {
    private val host = newStateHandler()
    private val text = "Happy birthday to you my dear old friend Anna"
    /**
     * Lowercased because the comparison goes through lowerWords, which leaves the designs free to
     * change the letter case.
     */
    private val words = text.lowercase().split(" ")
    private val single = TextDesignRowSingle::class.java
    private val masked = TextDesignRowMasked::class.java
    private val triple = TextDesignRowTriple::class.java
    private val image = TextDesignRowSingleImage::class.java

    /** The design as InitBackendTextDesign registered it (the legacy one shares its id with BlocksLight). */
    private fun design(type: Class<out TextDesign>) =
        host.getStateModel(AssetConfig::class.java).getAssets(TextDesign::class.java).single { it.javaClass == type }

    private fun TextDesignLayoutData.lowerWords() = rowWords().map { it.lowercase() }

    /**
     * Row class, words and size, so two layouts can be compared row by row as one value.
     */
    private fun TextDesignLayoutData.signature() = rows.map { Triple(it.javaClass, it.words.toList(), it.size) }

    /** Rows of the blocks kinds (after CelebrateSimple's image row) hold the words in order, the same per seed, and draw. */
    private fun assertJob(type: Class<out TextDesign>) {
        val design = design(type)
        val data = host.layout(design, text, 7)
        // CelebrateSimple must open with an image row, which is dropped before the text-row
        // checks.
        val textRows = if (design is TextDesignCelebrateSimple) {
            assertEquals(image, data.rows.first().javaClass)
            data.rows.drop(1)
        } else data.rows
        assertTrue(textRows.isNotEmpty() && textRows.all { it.javaClass in setOf(single, masked, triple) })
        assertEquals(words, data.lowerWords())
        assertEquals(data.signature(), host.layout(design, text, 7).signature())
        // Only pixels of exactly Color.RED count, so the 50-pixel floor is met by fully covered
        // pixels alone.
        assertTrue(host.draw(design, text, 7, Color.RED, false).count { it == Color.RED } > 50)
        // One word at another seed must still come back as that one word, and empty text must give
        // no words at all.
        assertEquals(listOf("hi"), host.layout(design, "Hi", 3).lowerWords())
        assertEquals(emptyList<String>(), host.layout(design, "", 3).lowerWords())
    }

    @Test
    fun blocksLaysOutDrawsAndRepeats() = assertJob(TextDesignBlocks::class.java)

    @Test
    fun blocksCondensedLaysOutDrawsAndRepeats() = assertJob(TextDesignBlocksCondensed::class.java)

    @Test
    fun blocksLightLaysOutDrawsAndRepeats() = assertJob(TextDesignBlocksLight::class.java)

    /**
     * These designs must meet the same rules through the blocks layout.
     */
    @Test
    fun subclassesLayOutThroughBlocks() = listOf(
        TextDesignCelebrate::class.java, TextDesignCelebrateSimple::class.java, TextDesignBlocksLight_V3_5_0::class.java
    ).forEach { assertJob(it) }

    /**
     * Over many seeds: at most one masked row per layout (on the banderole's font), yet a masked row in one layout
     * doesn't keep later ones from having one; triple rows only for three words or more; words in order; each design
     * uses all of its row kinds, and other seeds give other layouts.
     */
    @Test
    fun rowKindRulesHoldOverSeeds() {
        val blockKinds = setOf(single, masked, triple)
        // Each design maps to the exact set of row kinds it must show over the 40 seeds; Celebrate
        // may use single rows only.
        mapOf(
            TextDesignBlocks::class.java to blockKinds,
            TextDesignBlocksCondensed::class.java to blockKinds,
            TextDesignBlocksLight::class.java to blockKinds,
            TextDesignBlocksLight_V3_5_0::class.java to blockKinds,
            TextDesignCelebrate::class.java to setOf(single),
            TextDesignCelebrateSimple::class.java to setOf(image, single, masked),
        ).forEach { (type, kinds) ->
            val design = design(type)
            // Masked rows must use the banderole font: rasa 500 for Celebrate and campton bold for
            // the others.
            val bandFont = if (design is TextDesignCelebrate) "imgly_font_rasa_500" else "imgly_font_campton_bold"
            val seen = HashSet<Class<*>>()
            val signatures = HashSet<Any>()
            var layoutsWithMasked = 0
            // The same design instance lays out every seed in turn, so anything it keeps between
            // layouts carries from one seed to the next.
            for (seed in 1L..40L) {
                val data = host.layout(design, text, seed)
                val maskedRows = data.rows.filterIsInstance<TextDesignRowMasked>()
                assertTrue("$type seed $seed", maskedRows.size <= 1)
                maskedRows.forEach { assertEquals(bandFont, it.attributes.font.id) }
                if (maskedRows.isNotEmpty()) layoutsWithMasked++
                data.rows.filterIsInstance<TextDesignRowTriple>().forEach { assertTrue(it.words.size >= 3) }
                assertEquals("$type seed $seed", words, data.lowerWords())
                data.rows.mapTo(seen) { it.javaClass }
                signatures.add(data.signature())
            }
            assertEquals(type.simpleName, kinds, seen)
            // At least two layouts with a masked row show that a masked row in one layout does not
            // keep later seeds from having one.
            assertTrue(type.simpleName, masked !in kinds || layoutsWithMasked > 1)
            assertTrue(type.simpleName, signatures.size > 1)
        }
    }
}
