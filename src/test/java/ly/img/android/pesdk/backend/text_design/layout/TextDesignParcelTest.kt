/*
 * Sends every registered text design and one banderole through a Parcel. Each copy read back must
 * equal the original, lay out the same rows and draw the same pixels for seed 1. throughParcel
 * writes, rewinds and reads through the public static CREATOR found by reflection. Failures are
 * collected as messages and compared with an empty list, so one run reports every failing design.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.newStateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Saving the design a layer's settings hold: written to a Parcel and read back through the class's CREATOR. */
@RunWith(RobolectricTestRunner::class)
class TextDesignParcelTest {

    /**
     * The data position must go back to 0 after writing, or reading would start at the end of the
     * written data. getField finds only a public CREATOR field, and the parcel is recycled after
     * the read.
     */
    private fun <T : Parcelable> T.throughParcel(): T {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        @Suppress("UNCHECKED_CAST")
        val creator = javaClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Layout size plus, per row, its class name, words, size and font id.
     */
    private fun TextDesignLayoutData.signature() = listOf(size.width, size.height) +
        rows.map { listOf(it.javaClass.simpleName, it.words, it.size.width, it.size.height, it.attributes.font.id) }

    @Test
    fun everyDesignAndABanderoleReadBackFromAParcelEqualsAndLaysOutAsTheOriginal() {
        val sh = newStateHandler()
        val text = "Good times with good friends"
        val faults = sh.getStateModel(AssetConfig::class.java).getAssets(TextDesign::class.java).mapNotNull { design ->
            val copy = design.throughParcel()
            val name = design.javaClass.simpleName
            // The checks run in order and only the first failure of a design is reported; the
            // first check depends on the design's equals.
            when {
                copy != design -> "$name: read back as ${copy.javaClass.simpleName} ${copy.id}"
                sh.layout(copy, text, 1L).signature() != sh.layout(design, text, 1L).signature() ->
                    "$name: layout ${sh.layout(copy, text, 1L).signature()} != ${sh.layout(design, text, 1L).signature()}"
                // Bitmap.sameAs needs the same dimensions, config and pixel data.
                !sh.draw(copy, text, 1L, Color.BLACK, false).sameAs(sh.draw(design, text, 1L, Color.BLACK, false)) ->
                    "$name: draws other pixels"
                else -> null
            }
        }
        assertEquals(emptyList<String>(), faults)
        // The banderole has to equal its parcelled copy too.
        assertEquals(TextDesignBanderole.celebrate1, TextDesignBanderole.celebrate1.throughParcel())
    }
}
