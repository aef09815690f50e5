// Stand-in for the host's GlClearScissor: keeps the scissor rect and region and whether it is enabled (no GL).
package ly.img.android.opengl.canvas

import android.graphics.RectF

class GlClearScissor {
    val rect = RectF()
    val region = RectF()
    var isEnabled = false
        private set
    var timesEnabled = 0
        private set

    fun set(rect: RectF, region: RectF): GlClearScissor {
        this.rect.set(rect)
        this.region.set(region)
        return this
    }

    fun enable() {
        isEnabled = true
        timesEnabled++
    }

    fun disable() {
        isEnabled = false
    }
}
