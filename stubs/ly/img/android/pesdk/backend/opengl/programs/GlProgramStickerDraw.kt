// Stand-in for the host's GlProgramStickerDraw: keeps the sticker texture and uniform values it is given (no GL).
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlFragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlVertexShader
import ly.img.android.opengl.textures.GlTexture

class GlProgramStickerDraw : GlProgram(GlVertexShader(""), GlFragmentShader("")) {
    var isUseDynamicInput = false
    var image: GlTexture? = null
    var colorMatrix: ColorMatrix? = null
    var outsideLineColor: FloatArray? = null
    var outsideLineAspect = 0f
    var outsideRangeRect: FloatArray? = null

    fun setUniformImage(texture: GlTexture) {
        image = texture
    }

    fun setAndroidColorMatrix(matrix: ColorMatrix?) {
        colorMatrix = matrix
    }

    fun setUniformOutsideLineColor(color: FloatArray) {
        outsideLineColor = color
    }

    fun setUniformOutsideLineAspect(aspect: Float) {
        outsideLineAspect = aspect
    }

    fun setUniformOutsideRangeRect(x: Float, y: Float, width: Float, height: Float) {
        outsideRangeRect = floatArrayOf(x, y, width, height)
    }
}
