/*
 * Wraps a GL program whose fragment stage cuts colour by position. The vertex stage passes the
 * position through and hands on only the xy parts of the text and background texture coordinates.
 * The fragment stage paints transparent black inside the unit square of background coordinates and
 * the premultiplied background colour outside it. Callers set the colour through either setter
 * after the program is in use.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;

@SuppressWarnings("all")
public abstract class GlProgramBase_TextDesignColorCut extends GlProgram {
    // ##########################################################
    // # Uniforms
    // ##########################################################
    private int u_background_color_handle = -1;
    /**
     * The uniform location is looked up lazily, and -1 marks it as not yet resolved, so only the
     * first call after creation or invalidation queries the program.
     */
    public void setUniformBackground_color(float u_background_colorX, float u_background_colorY, float u_background_colorZ, float u_background_colorW) {
        if(u_background_color_handle == -1) {u_background_color_handle = getUniform("u_background_color");}
        GLES20.glUniform4f(u_background_color_handle, u_background_colorX, u_background_colorY, u_background_colorZ, u_background_colorW);
    }
    /**
     * The array must hold exactly four floats, read from index 0 as r, g, b, a.
     */
    public void setUniformBackground_color(@Size(value = 4L) float[] u_background_color) {
        if(u_background_color_handle == -1) {u_background_color_handle = getUniform("u_background_color");}
        GLES20.glUniform4fv(u_background_color_handle, 1, u_background_color, 0);
    }

    // ##########################################################
    // # Helper
    // ##########################################################
    @Override
    public void onHandlesInvalid() {
        // Resetting to -1 makes the next setter query the location again instead of reusing a
        // stale handle.
        u_background_color_handle = -1;
    }

    // ##########################################################
    // # Init
    // ##########################################################
    public GlProgramBase_TextDesignColorCut() {
        // The mix weight is float(bool), 1.0 when any background coordinate lies outside 0..1. A
        // fragment at (1.2, 0.5) with colour (1, 0, 0, 0.5) becomes (0.5, 0, 0, 0.5), with rgb
        // multiplied by alpha. A fragment at (0.5, 0.5) becomes (0, 0, 0, 0).
        super(new GlVertexShader("" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "attribute vec4 a_backgroundTexCoord;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                "}"
        ), new GlFragmentShader("" +
        "precision mediump float;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "uniform vec4 u_background_color;\n" +
                "\n" +
                "void main() {\n" +
                "  gl_FragColor = mix(\n" +
                "      vec4(0.,0.,0., 0.),\n" +
                "      vec4(u_background_color.rgb * u_background_color.a, u_background_color.a),\n" +
                "      float(\n" +
                "          v_backgroundTexCoord.x < 0.0 || // Left\n" +
                "          v_backgroundTexCoord.y < 0.0 || // Top\n" +
                "          v_backgroundTexCoord.x > 1.0 || // Right\n" +
                "          v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                "      )\n" +
                "  );\n" +
                "}"
        ));
    }
}
