/*
 * Checks TextDesignRenderer through the draw helper and directly. A celebrate layout drawn in one
 * colour may be fully opaque only in that colour and must fill the bitmap's height. When inverted,
 * the text turns into holes and the empty space into colour. A second test checks that asking for
 * the aspect, or drawing, before any layout throws with the message "generate layout first".
 */
package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.backend.text_design.count
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.newStateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignRendererTest {

    /**
     * All pixels in row-major order, at index y * width + x, so two drawings compare pixel by
     * pixel.
     */
    private fun Bitmap.pixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

    @Test
    fun drawsTextInColourAndAsHolesWhenInverted() {
        val stateHandler = newStateHandler()
        val color = Color.rgb(200, 30, 60)
        // Celebrate lays out text rows only, without background, so every drawn pixel is text.
        val plain = stateHandler.draw(TextDesignCelebrate(), "Happy birthday to you my friend", 5L, color, false)
        val inverted = stateHandler.draw(TextDesignCelebrate(), "Happy birthday to you my friend", 5L, color, true)
        val area = plain.width * plain.height

        // Text pixels must be exactly the colour and cover more than 5 % of the area; a 400 by 200
        // bitmap needs more than 4000.
        val textPixels = plain.count { it == color }
        assertTrue(textPixels > area / 20)
        // Every fully opaque pixel must be the exact colour, so anti-aliased edges may differ only
        // with partial alpha.
        assertEquals(0, plain.count { Color.alpha(it) == 255 && it != color })
        // The text spans the height (within 2 %): the bitmap's height follows the layout's aspect.
        val inkRows = (0 until plain.height).filter { y -> (0 until plain.width).any { plain.getPixel(it, y) == color } }
        // For height 500 the first ink row must be at most 10 and the last at least 489.
        assertTrue(inkRows.first() <= plain.height / 50 && inkRows.last() >= plain.height * 49 / 50 - 1)

        // More than half of the inverted drawing must be the colour.
        assertTrue(inverted.count { it == color } > area / 2)
        val a = plain.pixels()
        val b = inverted.pixels()
        // Where the text is opaque the inverted drawing has a hole, where nothing was drawn it is filled.
        assertTrue(a.indices.all { a[it] != color || b[it] == Color.TRANSPARENT })
        // Partly transparent edge pixels are checked by neither of the two lines.
        assertTrue(a.indices.all { a[it] != Color.TRANSPARENT || b[it] == color })
    }

    @Test
    fun drawingOrAspectBeforeLayoutFails() {
        // A fresh renderer on which no layout has been generated.
        val renderer = TextDesignRenderer(newStateHandler())
        val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        assertEquals("generate layout first", assertThrows(RuntimeException::class.java) { renderer.calculateAspect() }.message)
        assertEquals("generate layout first",
            assertThrows(RuntimeException::class.java) { renderer.drawToCanvas(canvas, 10f, Color.RED, false) }.message)
    }
}
