package ly.img.android.pesdk.backend.opengl.programs

/**
 * Fills the area around the design's text bounds with the background colour, for inverted designs.
 */
class GlProgramTextDesignColorCut : GlProgramBase_TextDesignColorCut()
