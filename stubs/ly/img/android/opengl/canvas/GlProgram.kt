// Stand-in for the host's GlProgram: keeps its shaders and hands out one stable uniform handle per name (no GL).
package ly.img.android.opengl.canvas

abstract class GlProgram(val vertexShader: GlVertexShader, val fragmentShader: GlFragmentShader) {
    private val uniforms = HashMap<String, Int>()

    fun getUniform(name: String): Int = synchronized(uniforms) { uniforms.getOrPut(name) { uniforms.size } }

    open fun onHandlesInvalid() {}
}
