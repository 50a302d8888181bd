/*
 * Holds the texture environment mode and, in blend mode only, the environment color, and sends
 * both with glTexEnv. setDepth2 sets the mode through GlConstants.toGlCombine and then runs
 * setColor again. That keeps the float color present exactly when the mode is GL_BLEND, which
 * apply relies on when it sends it.
 */
package com.nornetor.gl.fixed;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Surface2;

import javax.microedition.khronos.opengles.GL10;

public class TextureEnvState extends Surface2 {

    private int combineMode;
    private float[] envColor;

    public TextureEnvState(RenderContext context) {
        super(context);
    }

    @Override
    public void setDepth2(int depth) {
        super.setDepth2(depth);
        combineMode = GlConstants.toGlCombine(depth);
        // Re-running setColor after a mode change creates or drops envColor to match the new mode;
        // without it, switching to blend would leave envColor null.
        setColor(getColor());
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        if (combineMode == GL10.GL_BLEND) {
            // The array is created once and reused for later colors while the mode stays GL_BLEND.
            if (envColor == null) {
                envColor = ColorUtil.newFloats(2);
            }
            ColorUtil.unpackColor(color, 2, envColor, 0);
        } else {
            envColor = null;
        }
    }

    public void apply(GL10 gl) {
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, combineMode);
        // The color is sent only in blend mode, the only mode whose result uses
        // GL_TEXTURE_ENV_COLOR.
        if (combineMode == GL10.GL_BLEND) {
            gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_COLOR,
                    envColor, 0);
        }
    }
}
