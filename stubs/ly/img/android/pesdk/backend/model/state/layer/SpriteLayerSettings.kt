// Stand-in for the host editor's SpriteLayerSettings: position, size, flip and edit state of one sprite on the image.
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import java.util.concurrent.CopyOnWriteArrayList
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class SpriteLayerSettings {
    private var stateHandler: StateHandler? = null
    private val callbacks = CopyOnWriteArrayList<EventListenerInterface>()
    private var positionSet = false

    /** Relative to the image: x / image width. */
    var spriteX = 0f

    /** Relative to the image: y / image height. */
    var spriteY = 0f

    /** Relative to the image's shorter side. */
    var stickerSize = 0f

    /** In degrees. */
    var stickerRotation = 0f

    var isHorizontalFlipped = false

    var isInEditMode = false
        set(value) {
            if (field != value) {
                field = value
                dispatchEvent("EDIT_MODE")
            }
        }

    var colorMatrix: ColorMatrix? = null
        set(value) {
            field = value
            dispatchEvent("SpriteLayer.COLOR_FILTER")
        }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    fun <T : Any> getSettingsModel(type: Class<T>): T = stateHandler!!.getSettingsModel(type)

    fun setPosition(x: Float, y: Float, rotation: Float, size: Float) {
        spriteX = x
        spriteY = y
        stickerRotation = rotation
        stickerSize = size
        positionSet = true
        dispatchEvent("SpriteLayer.POSITION")
    }

    fun hasInitialPosition(): Boolean = positionSet

    fun flipHorizontal() {
        isHorizontalFlipped = !isHorizontalFlipped
        dispatchEvent("SpriteLayer.FLIP")
    }

    /** A vertical flip in the sprite's own frame is a horizontal flip turned by 180°. */
    fun flipVertical() {
        isHorizontalFlipped = !isHorizontalFlipped
        stickerRotation = (stickerRotation + 180f) % 360f
        dispatchEvent("SpriteLayer.FLIP")
    }

    fun addCallback(l: EventListenerInterface) {
        callbacks.addIfAbsent(l)
    }

    fun removeCallback(l: EventListenerInterface) {
        callbacks.remove(l)
    }

    protected fun dispatchEvent(event: String) {
        val name = "${javaClass.simpleName}.$event"
        callbacks.forEach { it.onStateChangeEvent(name) }
    }
}
