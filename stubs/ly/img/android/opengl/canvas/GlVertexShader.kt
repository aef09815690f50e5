// Stand-in for the host's GlVertexShader: keeps the shader source (nothing is compiled).
package ly.img.android.opengl.canvas

class GlVertexShader(val source: String)
