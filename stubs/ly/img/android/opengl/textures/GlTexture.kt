// Stand-in for the host's GlTexture: base of the texture stand-ins (no GL).
package ly.img.android.opengl.textures

open class GlTexture
