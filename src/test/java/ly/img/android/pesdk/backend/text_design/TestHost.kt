package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.pesdk.assets.FontPack
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import org.robolectric.RuntimeEnvironment

/** The host's part that the tests share, joined as the start joins it: fonts and designs registered. */
fun newStateHandler(): StateHandler {
    val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
    FontPack.register(stateHandler.getStateModel(AssetConfig::class.java))
    // The design registration is reached by reflection on a static init method; isAccessible lifts
    // the access check.
    Class.forName("ly.img.internal.sdk_init.InitBackendTextDesign")
        .getDeclaredMethod("init", SettingsHolderInterface::class.java)
        .apply { isAccessible = true }
        .invoke(null, stateHandler)
    return stateHandler
}

/** The layout a design makes of the text with the seed, at the renderer's reference width. */
fun StateHandler.layout(design: TextDesign, text: String, seed: Long): TextDesignLayoutData {
    // The design is bound and seeded on the shared asset instance, so the seed stays set on it
    // after the call.
    design.bindStateHandler(this)
    design.setSeed(seed)
    return design.generateLayoutData(text, TextDesignRenderer.REFERENCE_WIDTH)
}

/** The words of all rows, in row order. */
fun TextDesignLayoutData.rowWords(): List<String> = rows.flatMap { row -> row.words.flatMap { it.split(" ") } }

/** Lays the design out through the renderer and draws it into a new bitmap of the given width. */
fun StateHandler.draw(design: TextDesign, text: String, seed: Long, color: Int, inverted: Boolean, width: Int = 400): Bitmap {
    val renderer = TextDesignRenderer(this)
    renderer.createLayout(design, text, seed)
    // The height comes from the layout's aspect, rounded: width 400 at aspect 2.6 gives 154.
    val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.calculateAspect()), Bitmap.Config.ARGB_8888)
    renderer.drawToCanvas(Canvas(bitmap), width.toFloat(), color, inverted)
    return bitmap
}

/** How many pixels of the bitmap match the predicate. */
fun Bitmap.count(predicate: (Int) -> Boolean): Int {
    // This holds one int per pixel, read in a single call.
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return pixels.count(predicate)
}
