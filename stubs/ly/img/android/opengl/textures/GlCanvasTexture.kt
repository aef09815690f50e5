// Stand-in for the host's GlCanvasTexture: a Bitmap of the set size to draw into; "uploads" succeed once a frame was drawn since the last setSize.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas

class GlCanvasTexture(width: Int, height: Int) : GlTexture() {
    @Volatile
    var bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        private set
    val textureWidth: Int get() = bitmap.width
    val textureHeight: Int get() = bitmap.height

    var filter = 0
        private set
    var wrap = 0
        private set

    @Volatile
    private var frameRendered = false

    fun setBehave(filter: Int, wrap: Int) {
        this.filter = filter
        this.wrap = wrap
    }

    fun setSize(w: Int, h: Int) {
        if (w != bitmap.width || h != bitmap.height) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        frameRendered = false
    }

    fun lockCanvas(): Canvas? = Canvas(bitmap)

    fun unlock() {
        frameRendered = true
    }

    fun updateTexture(): Boolean = frameRendered
}
