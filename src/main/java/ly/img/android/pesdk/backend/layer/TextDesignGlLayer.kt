/*
 * Renders one text design as a sprite layer: the text is laid out and drawn into a canvas-backed
 * GL texture by LoadPictureCacheTask, and onDrawLayer then draws that texture through the sticker
 * program, with a padded color background first when the design is inverted. The position, size,
 * rotation, padding and flip are kept in TextDesignLayerSettings relative to the image, and
 * TransformedVector converts them to and from screen space for touch handling, snapping guides and
 * the bounding box UI. Volatile flags carry state between the drawing thread and the cache task.
 * setImageRect must run before loading can happen, because it fills imageRect and the screen size,
 * and glSetup must create glTexture before loadBitmapCache does any work.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.util.DisplayMetrics

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import java.util.concurrent.locks.ReentrantLock

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import java.lang.Math.rint
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.ScaleBackgroundBoundingBoxUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils.ReplaceThreadRunnable
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.orthogonalDistanceTo

/**
 * A renderer for the TextDesignLayerSettings.
 */
@SuppressLint("ViewConstructor")
open class TextDesignGlLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings) : AbstractSpriteLayer(stateHandler, settings), EventListenerInterface {
    /**
     * Built from the identity hash, so each layer instance gets its own name, which is passed to
     * the ReplaceThreadRunnable behind LoadPictureCacheTask.
     */
    private val renderTaskID = "StickerRenderer" + System.identityHashCode(this)
    private var uiPaint = Paint()

    /**
     * Multiplies loadCachePixelSize in renderTexture; at 1 the texture's pixel budget equals the
     * requested pixel size.
     */
    private val memoryScaleDown = 1f

    // size of the ui
    private var screenWidth = 0
    /**
     * Filled from the display metrics in init; their product is the upper bound that
     * loadBitmapCache puts on a cache pixel size, so loading before init would clamp every budget
     * to 0.
     */
    private var screenHeight = 0

    // cache
    private var cachePixelSize = -1L
    /**
     * cachePixelSize is the budget of the texture that is loaded or being loaded, and -1 forces
     * the next loadBitmapCache to reload whatever the size change; loadCachePixelSize is the
     * budget that renderTexture reads on the worker.
     */
    private var loadCachePixelSize = -1L

    // Upper limit for the cache pixel size
    private val maxCachePixelSize = Long.MAX_VALUE

    // Rect of the Renderer. This rect tells the size of the current image that will be edit.
    private val imageRect = Rect()

    // This is the pixel range of the sprite.
    private var spriteWidth = 0
    /**
     * Set from the rendered texture size in setSourceSize and used as the shape for every rect
     * built with MultiRect.generateCenteredRect; both stay 0 until the first texture has been
     * rendered.
     */
    private var spriteHeight = 0

    /**
     * Used only for the screen size read in init.
     */
    private var dm: DisplayMetrics = resources.displayMetrics

    /**
     * Set by refresh and cleared on the worker right after createLayout, so a text, design or seed
     * change causes exactly one new layout on the next load.
     */
    @Volatile
    private var needLayouting = false

    /**
     * Set by refresh when an asynchronous refresh arrives while a load is still running.
     */
    @Volatile
    private var wantRefresh = false

    /**
     * True from the moment loadBitmapCache starts a load until onPostExecute; while true, no
     * further load is started and loadBitmapCache(sync) reports false.
     */
    @Volatile
    private var isCacheLoading = false

    /**
     * Gates onDrawLayer: until a texture has been rendered, the layer draws nothing and flags the
     * frame as incomplete. It is cleared in onRebound and when the texture upload fails.
     */
    @Volatile
    private var isInitialTextureRendered = false

    // motion
    private var startMotionWithFixedCenterPoint = false
    /**
     * Chosen at the first event of a gesture: when the padding thumb was hit, later move events
     * change the padding instead of the position, size and rotation.
     */
    private var isPaddingAdjustmentMotion = false
    /**
     * Sprite state at the start of the gesture, already mapped into the snap system; each move is
     * applied to it as a whole, not added to the previous move.
     */
    private var startPos = TransformedVector()
    /**
     * Working vector that receives startPos plus the current gesture difference before the result
     * is written back to the settings.
     */
    private var formatPos = TransformedVector()
    /**
     * Holds the screen position of the padding thumb at gesture start, and as radius the sprite
     * radius plus the padding in thumb units.
     */
    private var startPadding = TransformedVector()

    // Background task
    private val loadPictureCacheTask = LoadPictureCacheTask()

    // the snapping logic
    private val snappingHelper = SnappingHelper(
        SNAP_RANGE_IN_DP,
        SNAP_PADDING_LEFT,
        SNAP_PADDING_TOP,
        SNAP_PADDING_RIGHT,
        SNAP_PADDING_BOTTOM,
        SNAP_TO_HORIZONTAL_CENTER,
        SNAP_TO_VERTICAL_CENTER,
        SORTED_ROTATION_SNAP_POINTS,
        stateHandler,
    )
    /**
     * Limits the inverted background fill to the crop bounds in onDrawLayer; created in glSetup.
     */
    private lateinit var glClearScissor: GlClearScissor

    // renderer
    private lateinit var glLayerRect: GlLayerRect
    /**
     * Drawn with glProgramInvertCut over the padded background rect when the design is inverted.
     */
    private lateinit var glInvertCutRect: GlLayerRect
    /**
     * Starts at 1x1 in glSetup and is resized on each cache load to the size computed in
     * renderTexture.
     */
    private lateinit var glTexture: GlCanvasTexture
    private lateinit var glProgramSticker: GlProgramStickerDraw
    private lateinit var glProgramInvertCut: GlProgramTextDesignColorCut

    // UIElements
    private val boundingBoxUIElement = ScaleBackgroundBoundingBoxUIElement(R.drawable.imgly_icon_text_design_padding_thumb)
    /**
     * The padding is divided by this for the thumb position and multiplied back when the thumb is
     * dragged. setImageRect recomputes it in integer arithmetic, e.g. an image of 1000x600 gives
     * 2*1000/600 = 3, so 3.0f.
     */
    private var paddingThumbShorteningFactor = 2.0f

    private val textDesignRenderer = TextDesignRenderer(stateHandler)

    /**
     * Read for the image flip state and for the crop fit rect that bounds the outside shading in
     * onDrawLayer.
     */
    private val transformSettings =
        settings.getSettingsModel(TransformSettings::class.java)

    init {
        setWillDrawUi(true)
    }

    /**
     * Called from setImageRect. It reads the screen size that loadBitmapCache needs, places the
     * sticker if it has no stored position, then requests a render.
     */
    @MainThread
    private fun init() {
        uiPaint.alpha = 255
        uiPaint.isFilterBitmap = true
        uiPaint.isAntiAlias = true

        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        // Skipped when the settings already carry a position, so a restored sticker keeps its
        // place.
        if (!settings.hasInitialPosition()) {
            setInitialPosition()
        }
        render()
    }

    @MainThread
    override fun onActivated() {
        super.onActivated()
        render()
    }

    @MainThread
    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    @OnEvent(value = ["EditorShowState.TRANSFORMATION"])
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    @MainThread
    protected open fun setInitialPosition() {
        // Collects every pooled object obtained below so they can all be released with one recycle
        // call at the end.
        val recyclableList = RecyclerMark.obtain()
        val translateVector = obtainSpriteVector(getImageToScreenUITransformation()).also { recyclableList.add(it) }

        val screenRect = showState.obtainVisibleImageRegion().also { recyclableList.add(it) }

        // Centers the sticker in the visible image region with a radius of 0.75 times its shorter
        // side and no rotation; e.g. a visible region of 1000x600 gives a radius of 450.
        translateVector.run {
            // Scale of the sticker
            setDestination(
                screenRect.centerX(),
                screenRect.centerY(),
                min(screenRect.width(), screenRect.height()) * 0.75f,
                0f
            )
        }

        // The vector's source side turns the screen destination back into values relative to the
        // image, which is the form the settings store.
        settings.run {
            // Set the initial position
            setPosition(
                translateVector.relativeSourcePositionX,
                translateVector.relativeSourcePositionY,
                translateVector.sourceRotation,
                translateVector.relativeSourceRadiusShortSide
            )
        }

        // The sticker's flip is matched to the image flip, as onFlipImage does.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
            this.settings.flipHorizontal()
        }
        recyclableList.recycle()
    }

    @OnEvent(value = ["TransformSettings.HORIZONTAL_FLIP"])
    fun onFlipImage(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != this.settings.isHorizontalFlipped) {
            this.settings.flipHorizontal()
        }
    }

    /**
     * Called on the worker from renderTexture with the new texture size, before the design is
     * drawn into the texture.
     */
    private fun setSourceSize(w: Int, h: Int) {
        spriteWidth = w
        spriteHeight = h

        val aspect = textDesignRenderer.calculateAspect()

        // For a width-constrained sticker that is taller than wide, the size is divided by the
        // aspect; e.g. stickerSize 0.3 with aspect 0.5 becomes 0.6.
        if (settings.hasStickerConstraintWidth() && aspect < 1) {
            settings.stickerSize = settings.stickerSize / aspect
        }

        // Stores the current aspect in the settings.
        settings.setSerializeAspect(aspect)

        render()
    }

    /**
     * Brings the bounding box in line with the current settings in screen space; runs before each
     * UI draw and each motion event, so the thumb hit test uses current geometry.
     */
    private fun updateUIElements() {
        val translateVector = TransformedVector.obtain()

        translateVector.updateTransformation(getImageToScreenUITransformation(), imageRect.width(), imageRect.height())
        translateVector.setRelativeSource(settings.spriteX, settings.spriteY, settings.stickerSize, settings.stickerRotation)

        boundingBoxUIElement.setWorldTransformation(getImageToScreenUITransformation())
        boundingBoxUIElement.setPos(translateVector.sourcePositionX, translateVector.sourcePositionY)
        boundingBoxUIElement.setRotation(translateVector.sourceRotation)
        boundingBoxUIElement.setEnableBackgroundAdjustThumbs(settings.isInverted)
        // Padding 0.3 with a shortening factor of 2 places the background thumbs at a relative
        // size of 0.15.
        boundingBoxUIElement.setRelativeBackgroundSize(settings.padding.toFloat() / paddingThumbShorteningFactor)
        // In inverted mode the box gets contrast against the fill color, because it is drawn on
        // top of that colored background.
        if (settings.isInverted) {
            boundingBoxUIElement.makeContrastTo(settings.color)
        } else {
            boundingBoxUIElement.resetContrast()
        }
        // The box is sized from the text rect without padding; the padding is shown through the
        // relative background size above.
        val rect = obtainSpriteDestinationRect(getImageToScreenUITransformation())
        boundingBoxUIElement.setSize(rect.width(), rect.height())
        rect.recycle()

        translateVector.recycle()
    }

    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Snapping guides and the bounding box are drawn only while the sticker is in edit mode.
        if (settings.isInEditMode) {
            // The guides need the sprite vector, its unrotated and rotated screen bounds and the
            // visible image region; all are pooled and released together afterwards.
            val recyclableList = RecyclerMark.obtain()
            // draw the snapping lines
            snappingHelper.drawSnappingGuides(
                canvas,
                obtainSpriteVector(getImageToScreenUITransformation()).also { recyclableList.add(it) },
                obtainSpriteScreenBounds(withRotation = false).also { recyclableList.add(it) },
                obtainSpriteScreenBounds(withRotation = true).also { recyclableList.add(it) },
                showState.getVisibleImageRegion(getImageToScreenUITransformation(), MultiRect.obtainIn(recyclableList))
            )
            recyclableList.recycle()

            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * Returns a pooled vector that the caller must recycle. Its source side maps the relative
     * settings onto imageRect pixels, and its destination side applies the given transformation,
     * or no transformation for null.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        return TransformedVector.obtain().also {
            it.updateTransformation(transformation, imageRect.width(), imageRect.height())
            it.setRelativeSource(settings.spriteX, settings.spriteY, settings.stickerSize, settings.stickerRotation)
        }
    }

    /**
     * Position and size of the sticker, transformed by `transformation`
     */
    @AnyThread
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        // Builds the rect from the sprite shape at sourceRadius and moves it so its center is at
        // the origin, giving local sprite space; position, flip and rotation come from
        // obtainSpriteMatrix. The vector is recycled here, and the caller owns the returned rect.
        return obtainSpriteVector(transformation).run {
            MultiRect.generateCenteredRect(spriteWidth, spriteHeight, sourceRadius, sourceRadius).apply {
                offset(-centerX(), -centerY())
                this@run.recycle()
            }
        }
    }

    /**
     * Same local rect as obtainSpriteDestinationRect, grown with addMargin by padding times
     * sourceRadius; e.g. padding 0.2 at radius 500 adds 100 on each side.
     */
    protected fun obtainSpriteBackgroundDestinationRect(transformation: Transformation): MultiRect {
        return obtainSpriteVector(transformation).run {
            MultiRect.generateCenteredRect(spriteWidth, spriteHeight, sourceRadius, sourceRadius).apply {
                offset(-centerX(), -centerY())
                addMargin((settings.padding * sourceRadius).toFloat())
                this@run.recycle()
            }
        }
    }

    /**
     * Position and Size with transformation applied, and rotation applied.
     * This calculates the postion and the rotated size bounds on screen.
     * This is NOT the rect that will be used for the rendering!
     */
    @AnyThread
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        // Unlike the two rects above, this uses the destination radius, position and rotation, so
        // the result is in screen coordinates.
        return obtainSpriteVector(getImageToScreenUITransformation()).run {
            MultiRect.generateCenteredRect(
                spriteWidth,
                spriteHeight,
                destinationRadius,
                destinationRadius
            ).apply {
                offset(-centerX(), -centerY())
                // The matrix translates first and then flips and rotates about the sprite center,
                // so mirroring and rotation do not move the center.
                val matrix = Transformation.obtain()
                matrix.postTranslate(destinationPositionX, destinationPositionY)

                // apply the tmp mirror
                if (settings.isHorizontalFlipped) {
                    matrix.postScale(-1f, 1f, destinationPositionX, destinationPositionY)
                }

                // add the rotation if requested
                if (withRotation) {
                    matrix.postRotate(destinationRotation, destinationPositionX, destinationPositionY)
                }

                matrix.mapRect(this)
                matrix.recycle()
                this@run.recycle()
            }
        }
    }

    /**
     * A matrix that describes the transformation of the local space to the desired world coordinates.
     */
    @AnyThread
    protected fun obtainSpriteMatrix(): Transformation {
        // Built without a transformation, so it maps local sprite space into image source space
        // only; callers concatenate the screen or requested transformation afterwards.
        return obtainSpriteVector(null).run {
            Transformation.obtain().apply {
                postTranslate(sourcePositionX, sourcePositionY)

                // apply the mirror
                if (settings.isHorizontalFlipped) {
                    postScale(-1f, 1f, sourcePositionX, sourcePositionY)
                }

                postRotate(sourceRotation, sourcePositionX, sourcePositionY)

                this@run.recycle()
            }
        }
    }

    /**
     * Clears all cache state: the next draw treats the texture as missing, and cachePixelSize -1
     * makes the next loadBitmapCache reload whatever the size.
     */
    override fun onRebound() {
        super.onRebound()
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1
        render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Paired with removeCallback in onDetachedFromUI, so onStateChangeEvent receives settings
        // events only while the layer is attached.
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * A gesture runs in three phases: a checkpoint event records the start state and picks the
     * mode, a release resets snapping, and every other event computes the new state from the start
     * state plus the whole difference since the checkpoint.
     */
    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        val recyclableList = RecyclerMark.obtain()
        if (isMovable()) {
            updateUIElements()

            // The screen transformation can change between events, so all three vectors are
            // brought up to date before they are used.
            startPos.updateTransformation(getImageToScreenUITransformation(), imageRect.width(), imageRect.height())
            formatPos.updateTransformation(getImageToScreenUITransformation(), imageRect.width(), imageRect.height())
            startPadding.updateTransformation(getImageToScreenUITransformation(), imageRect.width(), imageRect.height())

            val screenBounds = obtainSpriteScreenBounds().also { recyclableList.add(it) }
            val basicScreenBounds = showState.getVisibleImageRegion(getImageToScreenUITransformation(), MultiRect.obtainIn(recyclableList))

            if (event.isCheckpoint) {
                startPos.setRelativeSource(
                    settings.spriteX,
                    settings.spriteY,
                    settings.stickerSize,
                    settings.stickerRotation
                )

                // The hit test on the bounding box decides the gesture mode: the padding thumb, an
                // edge element with a fixed center, or a free move.
                val touchedElement = boundingBoxUIElement.getTouchedElement(event.screenEvent.getPosition(0))
                if (touchedElement?.id == ScaleBackgroundBoundingBoxUIElement.ELEMENT_ADJUST_BACKGROUND) {
                    isPaddingAdjustmentMotion = true
                    startMotionWithFixedCenterPoint = true

                    val paddingThumb = boundingBoxUIElement.obtainLocalToWorldTransformedVector()
                    paddingThumb.setSource(touchedElement.worldX, touchedElement.worldY)

                    startPadding.setDestination(
                        paddingThumb.destinationPositionX,
                        paddingThumb.destinationPositionY
                    )
                    paddingThumb.recycle()

                    // Puts the current padding into thumb units and then adds the sprite radius,
                    // so the radius measures from the sprite center out to the padding thumb.
                    startPadding.relativeSourceRadiusShortSide = settings.paddingRelativeToImageSmallerSide / paddingThumbShorteningFactor
                    startPadding.destinationRadius += startPos.destinationRadius
                } else {
                    isPaddingAdjustmentMotion = false
                    // Dragging an edge element scales and rotates about the sprite center instead
                    // of moving it.
                    startMotionWithFixedCenterPoint = touchedElement is EdgeUIElement
                }

                // The center is stored so that each later move event of this gesture pins the same
                // point.
                if (startMotionWithFixedCenterPoint) {
                    fixedCenterPointX = startPos.destinationPositionX
                    fixedCenterPointY = startPos.destinationPositionY
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                // The start position and rotation are mapped into the snap system before the
                // helper is reset, so moves computed from them can snap again.
                val diff = event.screenEvent.obtainTransformDifference().also { recyclableList.add(it) }
                // SNAP!
                startPos.setDestination(
                    snappingHelper.mapXToSnapSystem(
                        // X position
                        startPos.destinationPositionX,
                        basicScreenBounds,
                        screenBounds
                    ),
                    snappingHelper.mapYToSnapSystem(
                        // Y position
                        startPos.destinationPositionY,
                        basicScreenBounds,
                        screenBounds
                    ),
                    rotation = snappingHelper.mapRotationToSnapSystem(
                        // Rotation
                        startPos.destinationRotation,
                        diff.distance
                    )
                )

                snappingHelper.reset()
            } else if (event.isRelease) {
                // A release only clears the snapping state; the settings already hold the last
                // move.
                snappingHelper.reset()
            } else {
                if (startMotionWithFixedCenterPoint) {
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                if (isPaddingAdjustmentMotion) {
                    val diff = event.screenEvent.obtainTransformDifference()
                    // Worked example: sprite radius 200 plus thumb padding 40 gives a start of
                    // 240; a drag that adds 30 gives 270, and 270 - 200 = 70 becomes the new
                    // padding radius before it is converted back and multiplied by the shortening
                    // factor.
                    val distance = (startPadding.destinationRadius + orthogonalDistanceTo(
                        diff,
                        startPadding.destinationPositionX,
                        startPadding.destinationPositionY
                    ))
                    // The result passes through butMin with 0 before it is stored.
                    formatPos.destinationRadius = butMin(distance - startPos.destinationRadius, 0f)
                    settings.paddingRelativeToImageSmallerSide =
                        formatPos.relativeSourceRadiusShortSide * paddingThumbShorteningFactor
                    diff.recycle()
                } else {
                    // 'format' means to change or do something with...
                    formatPos.setDestination(
                        startPos.destinationPositionX,
                        startPos.destinationPositionY,
                        startPos.destinationRadius,
                        startPos.destinationRotation
                    )

                    // Take the difference of the active move and add that to the nearer tile.
                    val diff = event.screenEvent.obtainTransformDifference().also { recyclableList.add(it) }

                    // formatPos has just been reset to startPos, so the offset, scale and angle of
                    // the gesture difference are all applied to the start state; e.g. radius 200
                    // with a pinch scale of 1.5 gives 300.
                    formatPos.setDestinationPositionOffset(diff.xDiff, diff.yDiff)
                    formatPos.destinationRadius *= diff.scale
                    // Rotation snapping gets a flag that is true for multi-touch or a fixed-center
                    // gesture.
                    formatPos.destinationRotation = snappingHelper.mapRotationFromSnapSystem(
                        formatPos.destinationRotation + diff.angleDiff,
                        diff.distance,
                        event.pointerCount > 1 || startMotionWithFixedCenterPoint
                    )

                    // Leaves the snap system, then clamps the center to the visible image region
                    // so the sprite's center cannot be dragged off the image.
                    formatPos.setDestinationPosition(
                        snappingHelper.mapXFromSnapSystem(formatPos.destinationPositionX, basicScreenBounds, screenBounds),
                        snappingHelper.mapYFromSnapSystem(formatPos.destinationPositionY, basicScreenBounds, screenBounds)
                    )

                    formatPos.setDestinationPosition(
                        MathUtils.clamp(formatPos.destinationPositionX, basicScreenBounds.left, basicScreenBounds.right),
                        MathUtils.clamp(formatPos.destinationPositionY, basicScreenBounds.top, basicScreenBounds.bottom)
                    )

                    // Writes the result back in image-relative form, which raises the position
                    // change event that triggers rendering.
                    settings.setPosition(
                        formatPos.relativeSourcePositionX,
                        formatPos.relativeSourcePositionY,
                        formatPos.sourceRotation,
                        formatPos.relativeSourceRadiusShortSide
                    )

                    // Any offset the snapping applied is added to startPos, so later moves of the
                    // same gesture build on the snapped position.
                    if (snappingHelper.hasOffset()) {
                        startPos.setDestinationPositionOffset(
                            snappingHelper.appliedOffsetX,
                            snappingHelper.appliedOffsetY
                        )
                    }
                }
            }
        }
        recyclableList.recycle()

        // Renders after every event, including events that change nothing when the layer isn't
        // movable.
        render()
    }

    /**
     * Screen point that a fixed-center gesture pins; set at the checkpoint and reapplied on each
     * later move.
     */
    private var fixedCenterPointX = 0f
    private var fixedCenterPointY = 0f

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        // Only touches that fall on the sticker count as a click on this layer.
        return isInBitmap(event)
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * This returns if the touch event will lie into the bitmap or not.
     */
    protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
        // The touch point is mapped back through the inverted sprite matrix into local sprite
        // space, where it can be tested against the axis-aligned, origin-centered rect whatever
        // the rotation or flip.
        val matrix = obtainSpriteMatrix()

        val inverted = matrix.obtainInverted()
        val point: FloatArray = event.getPosition(0)

        inverted.mapPoints(point)

        inverted.recycle()
        val destRect = obtainSpriteDestinationRect(getImageToScreenUITransformation())
        // The rect is grown by 10 times uiDensity so that touches just outside the text still hit.
        destRect.addMargin(10 * uiDensity)
        val contains = destRect.contains(point[0], point[1])
        destRect.recycle()
        return contains
    }

    /**
     * GL specific setup that runs in GL thread.
     */
    override fun glSetup(): Boolean {
        // Runs on the GL thread. It creates the geometry, the texture and the programs, then
        // renders the first texture synchronously through refresh(true) and returns whether that
        // load could start.
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        glTexture = GlCanvasTexture(1, 1)
        glTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

        glProgramSticker = GlProgramStickerDraw().apply {
            isUseDynamicInput = true
        }
        glProgramInvertCut = GlProgramTextDesignColorCut()
        glClearScissor = GlClearScissor()
        return refresh(true)
    }

    /**
     * Draws the optional inverted background and then the sticker texture into the requested
     * region. In preview mode each call also checks whether the texture should be rebuilt for the
     * current screen size.
     */
    protected override fun onDrawLayer(requested: Requested) {
        // Before the first texture exists, a preview frame starts a load and every frame is
        // flagged as incomplete, so the sticker is left out of it.
        val recyclableList = RecyclerMark.obtain()
        // The sticker is not visible while the cache has not been loaded.
        if (!isInitialTextureRendered) {
            // Start loading the cache in preview mode.
            if (requested.isPreviewMode) {
                loadBitmapCache()
            }
            flagAsIncomplete()
        } else {
            // Combines local-to-image with the requested transformation, so the local rects below
            // land in requested-region space.
            val stickerGlMatrix: Transformation = obtainSpriteMatrix().apply {
                postConcat(requested.transformation)
            }
            val sourceSize = requested.region
            // The crop fit rect in requested space bounds the scissor for the background fill and
            // the range the program uses for the outside line.
            val borderBounds = transformSettings.obtainFitRect(requested.transformation).also { recyclableList.add(it) }
            // The text rect is shrunk by 1 pixel and passed as the texture bounds of the cut rect.
            val textBounds = obtainSpriteDestinationRect(requested.transformation).addMargin(-1f).also { recyclableList.add(it) }
            val backgroundBounds = obtainSpriteBackgroundDestinationRect(requested.transformation).also { recyclableList.add(it) }
            val destinationBounds = obtainSpriteDestinationRect(requested.transformation).also { recyclableList.add(it) }

            with(glLayerRect) {
                setShape(destinationBounds, stickerGlMatrix, requested.region)
                setBackgroundTexture(destinationBounds, stickerGlMatrix, borderBounds)
            }
            with(glInvertCutRect) {
                setShape(backgroundBounds, stickerGlMatrix, requested.region)
                setBackgroundTexture(backgroundBounds, null, textBounds)
            }

            // Normalized against the region: a region of 2000x1000 with crop bounds 1600x800
            // centered at (1000, 500) gives a center of (0.5, 0.5), a size of (0.8, 0.8) and a
            // line aspect of 2.
            val rangeX = borderBounds.centerX() / sourceSize.width()
            val rangeY = borderBounds.centerY() / sourceSize.height()
            val rangeVectorWidth = borderBounds.width() / sourceSize.width()
            val rangeVectorHeight = borderBounds.height() / sourceSize.height()
            val lineAspect = sourceSize.width() / sourceSize.height()

            // The background is filled only inside the crop bounds, using the color's channels
            // scaled from 0..255 to 0..1; e.g. a red channel of 51 becomes 0.2.
            if (settings.isInverted) {
                glClearScissor.set(borderBounds, sourceSize).enable()
                val color = settings.color
                with(glInvertCutRect) {
                    enable(glProgramInvertCut)
                    glProgramInvertCut.setUniformBackground_color(
                        Color.red(color) / 255f,
                        Color.green(color) / 255f,
                        Color.blue(color) / 255f,
                        Color.alpha(color) / 255f
                    )
                    draw()
                    disable()
                }
                glClearScissor.disable()
            }

            // When not in preview, the texture is reloaded synchronously for the pixel size of the
            // output rect, so the result matches the export resolution and not the screen.
            if (!requested.isPreviewMode) {
                val paddingBounds = obtainSpriteDestinationRect(requested.transformation)
                val pixelSize = (paddingBounds.width() * paddingBounds.height()).roundToLong()
                loadBitmapCache(pixelSize, true)
                paddingBounds.recycle()
            }

            // If the texture can't be uploaded, the frame is flagged as incomplete and the render
            // flag is cleared, so the next preview frame starts a new load.
            if (glTexture.updateTexture()) {
                // Prepare the layerRect Object
                glLayerRect.enable(glProgramSticker)

                // Set the sticker texture
                glProgramSticker.setUniformImage(glTexture)

                // Set contrast, brightness, etc. matrix to the sticker
                glProgramSticker.setAndroidColorMatrix(settings.colorMatrix)

                // set the border color
                glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)

                // aspect ratio of the requested region
                glProgramSticker.setUniformOutsideLineAspect(lineAspect)

                // the crop range relative to the requested region
                glProgramSticker.setUniformOutsideRangeRect(rangeX, rangeY, rangeVectorWidth, rangeVectorHeight)

                glLayerRect.draw()
                glLayerRect.disable()
            } else {
                flagAsIncomplete()
                isInitialTextureRendered = false
            }
        }
        // Even with a texture on screen, each preview frame checks whether the on-screen size has
        // changed enough for a sharper or smaller texture; a load still running makes this call a
        // no-op.
        recyclableList.recycle()

        // Even while the textures are displayed, we will prepare a new one in the background.
        if (requested.isPreviewMode) loadBitmapCache()
    }

    /**
     * Stores the image size, derives the thumb shortening factor from the image's long and short
     * sides, then runs init.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        val min = min(imageRect.width(), imageRect.height())
        val max = max(imageRect.width(), imageRect.height())
        paddingThumbShorteningFactor = (2 * max / min).toFloat()
        init()
    }

    /**
     * Starts loading the cache for the current on-screen size of the sprite.
     */
    @AnyThread
    protected fun loadBitmapCache(sync: Boolean = false): Boolean {
        // A load starts only when none is running and the image rect is not empty. The budget is
        // the on-screen area of the padded background rect.
        val isPossibleToLoad = !isCacheLoading && imageRect.width() > 0 && imageRect.height() > 0
        if (isPossibleToLoad) {
            obtainSpriteBackgroundDestinationRect(getImageToScreenUITransformation()).also { spriteDestinationRect ->
                val pixelSize = (spriteDestinationRect.width() * spriteDestinationRect.height()).roundToLong()
                loadBitmapCache(pixelSize, sync)
                spriteDestinationRect.recycle()
            }
        }
        return isPossibleToLoad
    }

    /**
     * Starts loading the cache with the given pixel size, either directly or on the worker thread.
     */
    @AnyThread
    protected fun loadBitmapCache(pixelSize: Long, sync: Boolean = false) {
        // Clamped to at least CACHE_THRESHOLD (16384) and at most the screen area; on a 1080x1920
        // screen that is 2,073,600. The screen bound is checked second, so on a screen smaller
        // than 16384 pixels it wins.
        var loadPixelSize = pixelSize

        if (loadPixelSize < CACHE_THRESHOLD) {
            loadPixelSize = CACHE_THRESHOLD.toLong()
        }

        if (loadPixelSize > screenWidth * screenHeight) {
            loadPixelSize = (screenWidth * screenHeight).toLong()
        }

        if (loadPixelSize > maxCachePixelSize) {
            loadPixelSize = maxCachePixelSize
        }

        if (!isCacheLoading && ::glTexture.isInitialized) {
            // The area of a one-pixel ring around the current texture, but at least 16384. With
            // sides capped at 2048 the ring is at most 2050*2050 - 2048*2048 = 8196, so in
            // practice a reload needs a change of 16384 pixels or more.
            val cacheThreshold = (maxOf((glTexture.textureWidth + 2) * (glTexture.textureHeight + 2)
                - glTexture.textureWidth * glTexture.textureHeight, CACHE_THRESHOLD))

            // Only reload if the cache content has changed.
            // Caution. We need here the cache pixel size of the current loaded cache and not the next.
            if (cachePixelSize < 0 || abs(loadPixelSize - cachePixelSize) >= cacheThreshold) {
                // The flag and both sizes are set before the task runs, so calls during the load
                // are skipped and the next threshold check compares against this budget.
                isCacheLoading = true

                // Save the information about the new texture.
                loadCachePixelSize = loadPixelSize
                cachePixelSize = loadCachePixelSize

                // With sync the texture is rendered on the calling thread; otherwise the task is
                // handed to ReplaceThreadRunnable.invoke.
                if (sync) { // Execute
                    loadPictureCacheTask.run()
                } else {
                    loadPictureCacheTask.invoke()
                }
            }
        }
    }

    private inner class LoadPictureCacheTask : ReplaceThreadRunnable(renderTaskID) {
        private val lock = ReentrantLock()
        private lateinit var text: String
        private lateinit var textDesign: TextDesign

        @WorkerThread
        @Synchronized
        override fun run() {
            // Text and design are copied from the settings once, under the lock, so the layout and
            // the drawing use one consistent snapshot.
            lock.lock()
            try {
                text = settings.text
                textDesign = settings.stickerConfig
                renderTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // onPostExecute runs in finally, so isCacheLoading is cleared and a render is
                // requested even when rendering throws.
                onPostExecute()
            }
            lock.unlock()
        }

        /**
         * Lays out the text design if needed and renders it into the texture.
         */
        private fun renderTexture() {
            // Pixel budget for the texture, rounded to a whole number.
            val maxCacheSize = rint((loadCachePixelSize * memoryScaleDown).toDouble()).toFloat()
            // The layout is rebuilt only after refresh has asked for it or when none exists yet;
            // size-only reloads reuse the existing layout.
            if (needLayouting || !textDesignRenderer.hasLayout) {
                textDesignRenderer.createLayout(textDesign, text, settings.seed)
                needLayouting = false
            }

            // Width is sqrt(budget * aspect) and height is width / aspect, so width * height stays
            // close to the budget; e.g. a budget of 160000 at aspect 4 gives 800x200.
            val aspect = textDesignRenderer.calculateAspect()
            var textureWidth = butMin(
                sqrt(maxCacheSize.toDouble() * aspect).roundToInt(),
                1
            )
            var textureHeight = (textureWidth / aspect).roundToInt()

            // Capping keeps the aspect: a budget of 2,073,600 at aspect 4 gives a width of 2880,
            // capped to 2048 with a height of 512.
            if (textureWidth > MAXIMUM_TEXTURE_SIZE) {
                textureWidth = MAXIMUM_TEXTURE_SIZE
                textureHeight = (textureWidth / aspect).roundToInt()
            }
            if (textureHeight > MAXIMUM_TEXTURE_SIZE) {
                textureHeight = MAXIMUM_TEXTURE_SIZE
                textureWidth = (textureHeight * aspect).roundToInt()
            }

            if (textureWidth >= 1 && textureHeight >= 1) {
                glTexture.setSize(textureWidth, textureHeight)
                val canvas = glTexture.lockCanvas()
                if (canvas != null) {
                    try {
                        // The texture is reused between loads, so it is cleared to transparent
                        // before the design is drawn.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        // The new sprite size is set before drawing, and setSourceSize also
                        // updates the serialized aspect and requests a render.
                        setSourceSize(textureWidth, textureHeight)
                        textDesignRenderer.drawToCanvas(canvas, textureWidth.toFloat(), settings.color, settings.isInverted)
                    } finally {
                        glTexture.unlock()
                    }
                } else {
                    flagAsIncomplete()
                }
                isInitialTextureRendered = true
            } else {
                flagAsIncomplete()
            }
        }

        @AnyThread
        internal fun onPostExecute() {
            // Clears the loading flag before rendering, so the render can start the next load if
            // one is needed.
            isCacheLoading = false
            render()
        }
    }

    @WorkerThread
    fun drawStickerSlice(canvas: Canvas, region: RectF, fullRange: RectF) {
        canvas.save()
        canvas.translate(fullRange.left, fullRange.top)
        textDesignRenderer.drawToCanvas(canvas, fullRange.width(), settings.color, settings.isInverted)
        canvas.restore()
    }

    override fun onStateChangeEvent(event: String) {
        // Content changes (design, color, seed, text, inversion) need a new layout and texture;
        // placement, padding, edit mode and color filter changes only need a redraw; a revert
        // needs both.
        when (event) {
            "TextDesignLayerSettings.CONFIG",
            "TextDesignLayerSettings.COLOR",
            "TextDesignLayerSettings.SEED",
            "TextDesignLayerSettings.TEXT",
            "TextDesignLayerSettings.INVERT" -> {
                refresh()
            }
            "TextDesignLayerSettings.SpriteLayer.POSITION",
            "TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "TextDesignLayerSettings.PADDING",
            "TextDesignLayerSettings.EDIT_MODE",
            "TextDesignLayerSettings.SpriteLayer.COLOR_FILTER" -> {
                render()
            }
            "TextDesignLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
        }
    }

    /**
     * An asynchronous request during a load only sets wantRefresh and returns false. Otherwise a
     * new layout is forced and cachePixelSize is reset, and the load always runs synchronously. If
     * a load is already running, loadBitmapCache returns false, but needLayouting stays set for
     * the next load.
     */
    protected fun refresh(sync: Boolean = true): Boolean {
        if (isCacheLoading && !sync) {
            wantRefresh = true
        } else {
            needLayouting = true
            cachePixelSize = -1L
            return loadBitmapCache(true)
        }
        return false
    }

    /**
     * The snap values below are read once when each layer builds its SnappingHelper, so changing
     * them affects only layers created afterwards.
     */
    companion object {
        /**
         * Upper bound for either side of the texture; renderTexture scales the other side to keep
         * the aspect.
         */
        private const val MAXIMUM_TEXTURE_SIZE = 2048
        /**
         * 16384 pixels: the smallest cache budget, and the smallest size change that triggers a
         * reload.
         */
        private const val CACHE_THRESHOLD = 128 * 128

        /**
         * Passed to the sticker program as the outside line color, as RGBA components in 0..1.
         */
        @JvmField
        var OUTSIDE_COLOR_RGBA = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1.0f)

        @JvmField
        var PADDING_THUMB_OFFSET_IN_DP = 5f

        /**
         * The snapping range is 10 dp
         */
        @JvmField
        var SNAP_RANGE_IN_DP = 10f

        /**
         * Padding of the sticker
         */
        @JvmStatic
        var SNAP_PADDING_TOP = .05f

        /**
         * Padding of the sticker
         */
        @JvmStatic
        var SNAP_PADDING_LEFT = .05f

        /**
         * Padding of the sticker
         */
        @JvmStatic
        var SNAP_PADDING_RIGHT = .05f
        /**
         * Padding of the sticker
         */
        @JvmStatic
        var SNAP_PADDING_BOTTOM = .05f
        /**
         * Whether to snap to the vertical center line
         */
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER = true
        /**
         * Whether to snap to the horizontal center line
         */
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER = true

        /**
         * The snapping points to snap to when rotating (in degree)
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * The 45-degree set is the default list of rotation snap points; assigning the 90-degree
         * set changes only layers created after the assignment.
         */
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
    }
}
