// Stand-in for the host's GlFragmentShader: keeps the shader source (nothing is compiled).
package ly.img.android.opengl.canvas

class GlFragmentShader(val source: String)
