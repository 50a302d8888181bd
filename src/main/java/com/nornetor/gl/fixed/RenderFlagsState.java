/*
 * Sends face culling, front-face winding, shading model, perspective hint and two-sided lighting
 * to OpenGL ES from the inherited stencil-style fields. It reuses those fields here: func selects
 * culling, mask selects winding, ref selects shading, clipEnabled selects the hint and testEnabled
 * selects two-sided lighting. applyDefaults sets the state that apply produces for the default
 * values.
 */
package com.nornetor.gl.fixed;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.StencilAttributes;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL equivalent stuff.
 */
public class RenderFlagsState extends StencilAttributes {

    public RenderFlagsState(RenderContext context) {
        super(context);
    }

    public RenderFlagsState(RenderFlagsState copy) {
        super(copy);
    }

    @Override
    public Object copy() {
        return new RenderFlagsState(this);
    }

    public void apply(GL10 gl) {
        // 1 => front culling, 0 = back culling, 2 = no culling
        if (func == 2) {
            gl.glDisable(GL10.GL_CULL_FACE);
        } else {
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(func == 0 ? GL10.GL_BACK
                    : GL10.GL_FRONT);
        }
        // mask 0 makes counter-clockwise faces front-facing, and any other value makes clockwise
        // faces front-facing.
        gl.glFrontFace(mask == 0 ? GL10.GL_CCW  : GL10.GL_CW);
        // Only ref 1 gives smooth shading; every other value gives flat shading.
        gl.glShadeModel(ref == 1 ? GL10.GL_SMOOTH  : GL10.GL_FLAT);
        // Disabled means fastest, enabled nicest
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, clipEnabled ? GL10.GL_NICEST : GL10.GL_FASTEST);
        // Passing 1 lights back faces with flipped normals, and 0 lights front faces only.
        gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, testEnabled ? 1 : 0);
    }

    /**
     * Resets to no culling, counter-clockwise fronts, smooth shading, the nicest perspective hint
     * and one-sided lighting.
     */
    public static void applyDefaults(GL10 gl) {
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0);
    }
}
