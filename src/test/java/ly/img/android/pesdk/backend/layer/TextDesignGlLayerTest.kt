/*
 * Checks a TextDesignGlLayer against a real state handler with fonts and text designs registered.
 * newLayer builds settings for the Blocks design with seed 1 and binds them to the shared handler.
 * It then sets the show state's image rect, creates and attaches the layer, gives it the same
 * rect, runs glSetup and draws two frames, and only after that do the tests read its private
 * texture and GlLayerRect fields by reflection. Gestures go in as TransformedMotionEvents in
 * screen px, and the results are read back from the settings as fractions of the 800 x 600 image
 * rect.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.count
import ly.img.android.pesdk.backend.text_design.draw
import ly.img.android.pesdk.backend.text_design.layout
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.newStateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.max

/** The layer driven through the host stand-ins as the start drives it (800 x 600 image at screen offset 100, 50). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp-xhdpi", shadows = [TextDesignGlLayerTest.UniformGles::class])
class TextDesignGlLayerTest {

    /** Keeps the last glUniform4f values, the colour the colour-cut program is given. */
    @Implements(GLES20::class)
    class UniformGles {
        /**
         * Robolectric calls this static method in place of GLES20.glUniform4f. Being static, the
         * value outlives a single frame, so a test must read it right after the frame that sets
         * the colour.
         */
        companion object {
            /**
             * Null until the first glUniform4f call; each call overwrites it, so only the last
             * four values are kept.
             */
            var uniform4f: FloatArray? = null

            @Implementation
            @JvmStatic
            fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float) {
                uniform4f = floatArrayOf(x, y, z, w)
            }
        }
    }

    /**
     * Created on first use; JUnit makes a new test instance per test method, so each test gets its
     * own handler.
     */
    private val sh by lazy { newStateHandler() }
    private val showState get() = sh.getStateModel(EditorShowState::class.java)
    /**
     * A var so the 2048-cap test can swap in a larger rect before newLayer reads it; 800 x 600
     * puts spriteX 0.5 at screen x 100 + 400 = 500.
     */
    private var rect = Rect(100, 50, 900, 650)

    /**
     * The legacyVersion filter skips assets registered under the same id for a legacy version.
     */
    private fun design(id: String): TextDesign =
        sh.getStateModel(AssetConfig::class.java).getAssets(TextDesign::class.java).first { it.id == id && it.legacyVersion == null }

    /**
     * The fixed seed makes the layer's layout the same as sh.layout(design, text, 1L), which the
     * tests compare against.
     */
    private fun newSettings(text: String = "Hello") = TextDesignLayerSettings(design(TextDesignBlocks.ID)).apply {
        bindStateHandler(sh)
        this.text = text
        seed = 1L
    }

    /**
     * The show state gets the rect before the layer is built, and the layer gets it again after
     * attaching. The tests read the texture only after glSetup and the two frames.
     */
    private fun newLayer(text: String = "Hello", setup: TextDesignLayerSettings.() -> Unit = {}): Pair<TextDesignGlLayer, TextDesignLayerSettings> {
        val settings = newSettings(text).apply(setup)
        showState.setImageRect(rect)
        val layer = TextDesignGlLayer(sh, settings)
        sh.attach(layer)
        layer.setImageRect(rect)
        layer.glSetup()
        repeat(2) { layer.frame() }
        return layer to settings
    }

    /**
     * waitForIdle blocks until the work queued on the worker thread has run, so the assertions see
     * its results.
     */
    private fun TextDesignGlLayer.frame(preview: Boolean = true) {
        drawFrame(Requested(MultiRect.obtain(RectF(rect)), Transformation.obtain(), preview))
        ThreadUtils.getWorker().waitForIdle()
    }

    /**
     * Reads a private field by name; a wrong T is not caught here and only fails where the value
     * is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> TextDesignGlLayer.field(name: String): T =
        TextDesignGlLayer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private val TextDesignGlLayer.texture: GlCanvasTexture get() = field("glTexture")
    /**
     * Width over height, as a float.
     */
    private val GlCanvasTexture.aspect get() = textureWidth.toFloat() / textureHeight

    /** The sprite's longer side in image px (the designs used are wide), and half its shorter side. */
    private val TextDesignLayerSettings.long get() = stickerSize * 600
    /**
     * With stickerSize 0.75, long = 450 px; a 450 x 153 texture gives 450 * 153 / 450 / 2 = 76.5.
     */
    private fun TextDesignLayerSettings.halfShort(layer: TextDesignGlLayer) = long * layer.texture.textureHeight / layer.texture.textureWidth / 2

    /** Screen position of the sprite's centre. */
    private fun TextDesignLayerSettings.center() = floatArrayOf(rect.left + spriteX * rect.width(), rect.top + spriteY * rect.height())

    /**
     * A single pointer goes down at from, moves to to and is released, all through one event
     * object that is updated in place.
     */
    private fun TextDesignGlLayer.drag(from: FloatArray, to: FloatArray) {
        val event = TransformedMotionEvent(from)
        onMotionEvent(event)
        event.update(to)
        onMotionEvent(event)
        event.release()
        onMotionEvent(event)
    }

    private fun at(p: FloatArray, dx: Float, dy: Float) = floatArrayOf(p[0] + dx, p[1] + dy)

    /**
     * The image flip is set before the settings exist; the layer itself must then place them at
     * the centre, at size 0.75 (450 of the 600 px side), with no rotation and a mirrored flip.
     */
    @Test
    fun newLayerIsCentredInTheVisibleImageAtThreeQuartersOfTheShorterSideAndMatchesTheImageFlip() {
        sh.getStateModel(TransformSettings::class.java).isHorizontalFlipped = true
        showState.setImageRect(rect)
        val s = newSettings()
        TextDesignGlLayer(sh, s).setImageRect(rect) // placed by the layer itself, not by the accessor's replayed flip
        assertArrayEquals(floatArrayOf(0.5f, 0.5f, 0.75f, 0f), floatArrayOf(s.spriteX, s.spriteY, s.stickerSize, s.stickerRotation), 1e-4f)
        assertTrue(s.isHorizontalFlipped)
    }

    /**
     * With "Hello", the texture is about 450 px wide, its aspect matches the layout, and over 1000
     * of its pixels have ink. A non-preview frame adds exactly one sticker draw, and the
     * colour-cut program runs only once the design is inverted.
     */
    @Test
    fun glSetupRendersTheDesignAtItsScreenSizeAndFramesDrawWithTheStickerAndColourCutPrograms() {
        val (layer, s) = newLayer()
        val texture = layer.texture
        val design = sh.layout(design(TextDesignBlocks.ID), "Hello", 1L).size
        // Budget: the sprite's on-screen rect (a wide design).
        assertEquals(s.long, texture.textureWidth.toFloat(), 1f)
        assertEquals(design.width / design.height, texture.aspect, 0.02f)
        assertTrue(texture.bitmap.count { Color.alpha(it) > 0 } > 1000)
        val stickerRect = layer.field<GlLayerRect>("glLayerRect")
        assertEquals(texture.aspect, stickerRect.shape.width() / stickerRect.shape.height(), 0.01f)
        assertFalse(layer.isIncomplete)

        val sticker = layer.field<GlProgramStickerDraw>("glProgramSticker")
        val drawn = stickerRect.drawnPrograms.count { it === sticker }
        layer.frame(preview = false)
        assertEquals(drawn + 1, stickerRect.drawnPrograms.count { it === sticker })
        assertTrue(sticker.image === texture)
        val cut = layer.field<GlLayerRect>("glInvertCutRect")
        assertTrue(cut.drawnPrograms.isEmpty())

        // 51 / 255 = 0.2, hence the expected uniform (1, 0, 0.2, 1).
        s.color = Color.argb(255, 255, 0, 51)
        s.isInverted = true
        layer.frame()
        assertTrue(cut.drawnPrograms.single() is GlProgramTextDesignColorCut)
        assertArrayEquals(floatArrayOf(1f, 0f, 0.2f, 1f), UniformGles.uniform4f, 1e-4f)
    }

    @Test
    fun contentChangesRenderTheTextureAgainAndPlacementChangesAskForARender() {
        // Each content change must change the texture with no extra frame drawn, while each
        // placement change must add exactly one render request.
        val (layer, s) = newLayer("Good times with good friends")
        val contentChanges = listOf<TextDesignLayerSettings.() -> Unit>(
            { text = "One two three four" },
            { stickerConfig = design(TextDesignMasked.ID) },
            { color = Color.RED },
            { seed = 2L },
            { isInverted = true },
        )
        for (change in contentChanges) {
            // A snapshot copy, so the check compares against the old pixels rather than against
            // the same bitmap object.
            val before = layer.texture.bitmap.copy(Bitmap.Config.ARGB_8888, false)
            s.change()
            assertFalse(layer.texture.bitmap.sameAs(before))
        }
        val placementChanges = listOf<TextDesignLayerSettings.() -> Unit>(
            { setPosition(0.4f, 0.4f, 10f, 0.5f) },
            { padding = 0.1 },
            { isInEditMode = true },
        )
        for (change in placementChanges) {
            val requests = layer.renderRequests
            s.change()
            assertEquals(requests + 1, layer.renderRequests)
        }
    }

    /**
     * Dragging by (100, 50) gives spriteX 0.5 + 100 / 800 = 0.625 and spriteY 0.5 + 50 / 600. The
     * pinch goes from 200 px horizontal to 400 px vertical: twice the distance doubles the size,
     * and the quarter turn sets the rotation to 90. The huge drag clamps the centre to the image's
     * top-right corner (1, 0).
     */
    @Test
    fun onePointerMovesTwoPointersScaleAndRotateAndTheCentreStaysInTheImage() {
        val (layer, s) = newLayer()
        val size = s.stickerSize
        layer.drag(s.center(), at(s.center(), 100f, 50f))
        assertArrayEquals(floatArrayOf(0.625f, 0.5f + 50f / 600f), floatArrayOf(s.spriteX, s.spriteY), 1e-4f)

        val c = s.center()
        val pinch = TransformedMotionEvent(at(c, -100f, 0f), at(c, 100f, 0f))
        layer.onMotionEvent(pinch)
        pinch.update(at(c, 0f, -200f), at(c, 0f, 200f))
        layer.onMotionEvent(pinch)
        assertArrayEquals(floatArrayOf(2 * size, 90f), floatArrayOf(s.stickerSize, s.stickerRotation), 1e-3f)

        layer.drag(s.center(), at(s.center(), 5000f, -5000f))
        assertArrayEquals(floatArrayOf(1f, 0f), floatArrayOf(s.spriteX, s.spriteY), 1e-4f)
    }

    /**
     * Dragging the thumb 30 px out gives padding 30 * 2 / 450 ≈ 0.133. Dragging it 200 px back in
     * would go below zero, so the padding must clamp to 0.
     */
    @Test
    fun draggingThePaddingThumbSetsThePaddingAndNeverBelowZero() {
        val (layer, s) = newLayer { isInverted = true }
        val width = s.long
        // The thumb sits at the middle of the right edge, pushed out by padding / factor * width,
        // factor = 2 * 800 / 600 = 2 (integer division), and follows the finger.
        val thumb = at(s.center(), width / 2, 0f)
        layer.drag(thumb, at(thumb, 30f, 0f))
        assertEquals(30.0 * 2 / width, s.padding, 1e-3)

        // The thumb has moved out by padding / factor * width = 30 px, so the second drag starts
        // where the thumb now is.
        val moved = at(thumb, (s.padding / 2 * width).toFloat(), 0f)
        layer.drag(moved, at(moved, -200f, 0f))
        assertEquals(0.0, s.padding, 0.0)
    }

    /**
     * After a 90° turn the long side runs vertically, so the test taps along y for it and along x
     * for the short side. xhdpi density 2 gives a 20 px margin: taps 1 px inside it must hit, taps
     * beyond it must miss, and so must a tap far outside.
     */
    @Test
    fun tapHitsTheDesignWithinItsMarginAlsoRotatedAndFlipped() {
        val (layer, s) = newLayer()
        s.stickerRotation = 90f
        s.flipHorizontal()
        val halfLong = s.long / 2
        val halfShort = s.halfShort(layer)
        val margin = 10 * layer.uiDensity
        val c = s.center()
        // The inverse of the image-to-screen transformation maps the taps from screen px to image
        // px.
        val screenToImage = showState.obtainImageToScreenTransformation().obtainInverted()
        fun tap(dx: Float, dy: Float) = layer.doRespondOnClick(TransformedMotionEvent(at(c, dx, dy), screenToImage = screenToImage))
        assertTrue(tap(0f, halfLong + margin - 1))
        assertTrue(tap(-(halfShort + margin - 1), 0f))
        assertFalse(tap(0f, -(halfLong + margin + 1)))
        assertFalse(tap(halfShort + margin + 5, 0f))
        assertFalse(tap(-300f, -250f))
    }

    /**
     * The 1000 x 700 bitmap covers the whole image rect (up to 900, 650). With no edit mode
     * nothing is drawn; in edit mode the box's unrotated corner at centre + (long / 2, halfShort)
     * must have ink.
     */
    @Test
    fun onDrawUIDrawsTheBoundingBoxOnlyInEditMode() {
        val (layer, s) = newLayer()
        fun drawUI() = Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888).also { layer.onDrawUI(Canvas(it)) }
        assertEquals(0, drawUI().count { Color.alpha(it) > 0 })
        s.isInEditMode = true
        val corner = at(s.center(), s.long / 2, s.halfShort(layer))
        assertTrue(Color.alpha(drawUI().getPixel(corner[0].toInt(), corner[1].toInt())) > 0)
    }

    /**
     * Flipping the image must flip the settings and mirror the sticker rect's x scale to -1, and
     * unflipping must restore it to 1. A new image rect must count as exactly one world
     * transformation change.
     */
    @Test
    fun flippingTheImageMirrorsTheDesignAndWorldChangesReachTheLayer() {
        val (layer, s) = newLayer()
        val transformSettings = sh.getStateModel(TransformSettings::class.java)
        val values = FloatArray(9)
        for (flipped in listOf(true, false)) {
            transformSettings.isHorizontalFlipped = flipped
            assertEquals(flipped, s.isHorizontalFlipped)
            layer.frame()
            layer.field<GlLayerRect>("glLayerRect").shapeTransformation.getValues(values)
            assertEquals(if (flipped) -1f else 1f, values[Matrix.MSCALE_X], 1e-4f)
        }
        val changes = layer.worldTransformationChanges
        showState.setImageRect(Rect(0, 0, 800, 600))
        assertEquals(changes + 1, layer.worldTransformationChanges)
    }

    /**
     * The reference is drawn at 450 px, the sprite's long side, into a 450-wide region at (50,
     * 100). The crop must match it pixel for pixel, and equal ink counts show nothing is drawn
     * outside the region.
     */
    @Test
    fun drawStickerSliceDrawsTheDesignIntoTheRegion() {
        val (layer, _) = newLayer()
        val expected = sh.draw(design(TextDesignBlocks.ID), "Hello", 1L, Color.BLACK, false, 450)
        val slice = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        val range = RectF(50f, 100f, 500f, 100f + expected.height)
        layer.drawStickerSlice(Canvas(slice), range, range)
        assertTrue(Bitmap.createBitmap(slice, 50, 100, 450, expected.height).sameAs(expected))
        assertEquals(expected.count { Color.alpha(it) > 0 }, slice.count { Color.alpha(it) > 0 })
    }

    /**
     * The texture width must track stickerSize only when the change in pixel area passes the
     * threshold: at 1.2 it must reload at about 1.2 times the width, within 2 px.
     */
    @Test
    fun aSizeChangeBelowTheCacheThresholdKeepsTheTextureAndOneAboveReloadsIt() {
        val (layer, s) = newLayer()
        val width = layer.texture.textureWidth
        val size = s.stickerSize
        // 450 x 153 px = ~69000 px; threshold 128 * 128 = 16384 px.
        s.stickerSize = size * 1.05f // ~ +7000 px
        layer.frame()
        assertEquals(width, layer.texture.textureWidth)
        s.stickerSize = size * 1.2f // ~ +30000 px
        layer.frame()
        assertEquals(width * 1.2f, layer.texture.textureWidth.toFloat(), 2f)
    }

    /**
     * On this mdpi 4000 dp screen the sprite wants more than 2048 px, so for both a short and a
     * long text the longer texture side must be exactly 2048 with the layout's aspect kept.
     */
    @Test
    @Config(qualifiers = "w4000dp-h4000dp-mdpi")
    fun textureSidesAreCappedAt2048KeepingTheAspect() {
        rect = Rect(0, 0, 4000, 4000) // sprite 3000 px on its longer side
        for (text in listOf("Hello", "one two three four five six seven eight nine ten eleven twelve")) {
            val (layer, _) = newLayer(text)
            val texture = layer.texture
            val design = sh.layout(design(TextDesignBlocks.ID), text, 1L).size
            assertEquals(2048, max(texture.textureWidth, texture.textureHeight))
            assertEquals(design.width / design.height, texture.aspect, 0.01f)
            // Detached so that the next loop pass's layer is the only one attached to the shared
            // handler.
            sh.detach(layer)
        }
    }
}
