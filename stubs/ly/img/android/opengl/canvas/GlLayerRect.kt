// Stand-in for the host's GlLayerRect: keeps the shape and background it is given and records the programs it draws with (no GL).
package ly.img.android.opengl.canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

class GlLayerRect {
    val drawnPrograms: MutableList<GlProgram> = mutableListOf()
    var program: GlProgram? = null
        private set

    val shape: MultiRect = MultiRect.obtain()
    val shapeTransformation: Transformation = Transformation.obtain()
    val shapeRegion: MultiRect = MultiRect.obtain()
    val background: MultiRect = MultiRect.obtain()
    var backgroundTransformation: Transformation? = null
        private set
    val backgroundRange: MultiRect = MultiRect.obtain()

    fun setShape(rect: MultiRect, transformation: Transformation, region: MultiRect) {
        shape.set(rect)
        shapeTransformation.set(transformation)
        shapeRegion.set(region)
    }

    fun setBackgroundTexture(rect: MultiRect, transformation: Transformation?, range: MultiRect) {
        background.set(rect)
        backgroundTransformation = transformation?.let { Transformation.obtain().apply { set(it) } }
        backgroundRange.set(range)
    }

    fun enable(program: GlProgram) {
        this.program = program
    }

    fun draw() {
        program?.let { drawnPrograms.add(it) }
    }

    fun disable() {
        program = null
    }
}
