/*
 * Checks the text designs registered in a new state handler's asset config. There must be 18 in
 * all, two of them legacy variants that share an id with a current design, which leaves 16
 * distinct ids. Each design must lay a seven-word text out into at least one row with seed 3.
 */
package ly.img.internal.sdk_init

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.newStateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitBackendTextDesignTest {

    @Test
    fun registersAll18DesignsAndEachLaysTextOut() {
        val stateHandler = newStateHandler()
        val designs = stateHandler.getStateModel(AssetConfig::class.java).getAssets(TextDesign::class.java)

        assertEquals(18, designs.size)
        // The two legacy variants keep the id of the current design they belong to.
        val legacy = designs.filter { it.legacyVersion != null }
        assertEquals(2, legacy.size)
        assertEquals(16, designs.map { it.id }.toSet().size)
        // Each legacy design needs a current design with the same id and no legacy version.
        legacy.forEach { old -> assertTrue(old.id, designs.any { it.id == old.id && it.legacyVersion == null }) }

        designs.forEach { design ->
            val data = stateHandler.layout(design, "Seven short words to lay out here", 3L)
            // The design id is the failure message, naming a design that gives no rows.
            assertTrue(design.id, data.rows.isNotEmpty())
        }
    }
}
