/*
 * Renders every registered text design, or the one named by -Ddesign, to a PNG under Robolectric
 * and prints its row count and texture size. One StateHandler serves the whole run: fonts are
 * registered and the backend text design init is called on it, then the image rect is set on its
 * EditorShowState before any layer exists. For each design the settings are bound and filled, a
 * TextDesignGlLayer is attached, set up and drawn three times with a wait for the worker after
 * each draw. The layer's private canvas texture is then read by reflection and saved, and the
 * layer is detached before the next design.
 */
package ly.img.android.pesdk.backend.text_design.example

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import java.io.File
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.assets.FontPack
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start: does the host editor's part under Robolectric (the Android host) and writes what each
 * registered design's layer renders to target/example/<design id>.png.
 * A legacy design is named by its id and version, e.g. imgly_text_design_sunshine_v3_5_0.
 * Options: -Ddesign=ID, -Dtext=..., -Dseed=N, -Dcolor=#RRGGBB, -Dinverted=true|false.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class TextDesignExample {

    @Test
    fun run() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        val assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
        FontPack.register(assetConfig)
        // The host calls its sdk_init classes by reflection: the class is package-private.
        Class.forName("ly.img.internal.sdk_init.InitBackendTextDesign")
            .getDeclaredMethod("init", SettingsHolderInterface::class.java)
            .apply { isAccessible = true }
            .invoke(null, stateHandler)

        val designs = assetConfig.getAssets(TextDesign::class.java)
        val wanted = System.getProperty("design").orEmpty()
        // An empty -Ddesign keeps all designs; otherwise matching is against name(), so a legacy
        // design needs its version suffix.
        val selected = if (wanted.isEmpty()) designs else designs.filter { name(it) == wanted }
        if (selected.isEmpty()) {
            println("Unknown design id \"$wanted\". Known ids: ${designs.joinToString { name(it) }}")
            return
        }
        val text = System.getProperty("text") ?: "Good times with good friends"
        // A non-numeric -Dseed throws NumberFormatException here, before anything is drawn.
        val seed = System.getProperty("seed")?.toLong() ?: 1L
        // Color.parseColor throws IllegalArgumentException for a colour it cannot read.
        val color = Color.parseColor(System.getProperty("color") ?: "#1A237E")
        // Null (no property) and any text other than "true", in any case, give false.
        val inverted = System.getProperty("inverted").toBoolean()

        val imageRect = Rect(0, 0, 800, 800)
        stateHandler.getStateModel(EditorShowState::class.java).setImageRect(imageRect)
        val outDir = File("target/example").apply { mkdirs() }

        for (design in selected) {
            val settings = TextDesignLayerSettings(design).also {
                it.bindStateHandler(stateHandler)
                it.text = text
                it.seed = seed
                it.color = color
                it.isInverted = inverted
            }
            val layer = TextDesignGlLayer(stateHandler, settings)
            stateHandler.attach(layer)
            layer.setImageRect(imageRect)
            layer.glSetup()
            // The host's frames: each preview frame may load the texture again, at the size the
            // layer now has on screen, on the worker.
            repeat(3) {
                layer.drawFrame(Requested(MultiRect.obtain(RectF(imageRect)), Transformation.obtain(), true))
                // Waits until the worker has finished the texture load, so the next frame and the
                // final read see its result.
                ThreadUtils.getWorker().waitForIdle()
            }

            // What the layer rendered: the bitmap behind its canvas texture.
            val texture = TextDesignGlLayer::class.java.getDeclaredField("glTexture")
                .apply { isAccessible = true }.get(layer) as GlCanvasTexture
            val file = File(outDir, "${name(design)}.png")
            // PNG is lossless, so the quality argument 100 does not change the output.
            file.outputStream().use { texture.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            // The row count comes from a separate layout at REFERENCE_WIDTH, not from the layer's
            // own render.
            val rows = design.generateLayoutData(settings.text, TextDesignRenderer.REFERENCE_WIDTH).rows.size
            println("${name(design)}: $rows rows, texture ${texture.textureWidth}x${texture.textureHeight}, ${file.path}")
            // Detaching keeps this layer from staying attached to the shared StateHandler while
            // the next design is drawn.
            stateHandler.detach(layer)
        }
    }

    /**
     * For example, id imgly_text_design_sunshine with legacy version 3.5.0 gives
     * imgly_text_design_sunshine_v3_5_0; without a legacy version the id alone is used.
     */
    private fun name(design: TextDesign) =
        design.id + (design.legacyVersion?.run { "_v${major}_${minor}_$patch" } ?: "")
}
