// Stand-in for the host editor's AbstractSpriteLayer: the layer base the host draws and touches; records render requests and incomplete frames.
package ly.img.android.pesdk.backend.layer

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

@Suppress("UNUSED_PARAMETER")
abstract class AbstractSpriteLayer(protected val stateHandler: StateHandler, settings: SpriteLayerSettings) {
    val resources: Resources = stateHandler.context.resources
    val uiDensity: Float = resources.displayMetrics.density
    val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    private val renderCount = AtomicInteger()
    val renderRequests: Int get() = renderCount.get()

    @Volatile
    var isIncomplete = false
        private set

    var drawsUi = false
        private set

    @Volatile
    var worldTransformationChanges = 0
        private set

    fun getImageToScreenUITransformation(): Transformation = showState.obtainImageToScreenTransformation()

    fun render() {
        renderCount.incrementAndGet()
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    fun setWillDrawUi(b: Boolean) {
        drawsUi = b
    }

    open fun isMovable(): Boolean = true

    open fun onActivated() {}

    open fun onDeactivated() {}

    open fun onWorldTransformationChanged(showState: EditorShowState) {
        worldTransformationChanges++
        render()
    }

    open fun onRebound() {}

    open fun onAttachedToUI(stateHandler: StateHandler) {}

    open fun onDetachedFromUI(stateHandler: StateHandler) {}

    open fun onDrawUI(canvas: Canvas) {}

    abstract fun glSetup(): Boolean

    protected abstract fun onDrawLayer(requested: Requested)

    /** The host's draw of one frame. */
    fun drawFrame(requested: Requested) {
        isIncomplete = false
        onDrawLayer(requested)
    }

    abstract fun onMotionEvent(event: TransformedMotionEvent)

    abstract fun doRespondOnClick(event: TransformedMotionEvent): Boolean

    abstract fun setImageRect(rect: Rect)

    abstract fun isRelativeToCrop(): Boolean
}
