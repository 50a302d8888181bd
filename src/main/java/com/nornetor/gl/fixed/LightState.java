/*
 * Sets one OpenGL ES fixed-pipeline light from the inherited color, intensity, attenuation, mode
 * and spot fields. The light id is one of GL's light enums. Mode 0 contributes only ambient color.
 * Mode 3 is a spot with a cone. Other modes use a 180-degree cutoff, which GL treats as no cone,
 * and are placed with the given transform.
 */
package com.nornetor.gl.fixed;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Spotlight;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.array.ArrayUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fixed pipeline light descriptor, applied through glLight.
 */
public class LightState extends Spotlight {

    /**
     * Zero-filled, so it switches off whichever ambient or diffuse/specular terms the mode does
     * not use.
     */
    private static final float[] blackColor = new float[4];

    /**
     * Shared by every instance and overwritten on each apply call, so the color it holds is valid
     * only during that call.
     */
    private static final float[] scratch = new float[4];

    LightState(RenderContext context) {
        super(context);
    }

    public LightState(LightState other) {
        super(other);
    }

    @Override
    public Object copy() {
        return new LightState(this);
    }

    /**
     * The cutoff angle is stored in radians but OpenGL uses degrees.
     */
    public void apply(GlRenderer renderer, GL10 gl, RotatableTransform xform,
                      int id) {
        float rgba[] = scratch;
        ColorUtil.unpackColor(color, 2, rgba, 0);
        // The color is scaled only when intensity differs from 1, which saves the multiply in the
        // common case.
        if (intensity != 1)
            ArrayUtil.scale(rgba, intensity, 0, 3);
        final int mode = this.mode;
        // The three inherited fields feed GL's constant, linear and quadratic attenuation terms in
        // that order.
        gl.glLightf(id, GL10.GL_CONSTANT_ATTENUATION, scale);
        gl.glLightf(id, GL10.GL_LINEAR_ATTENUATION, shift);
        gl.glLightf(id, GL10.GL_QUADRATIC_ATTENUATION, pivot);
        if (mode == 3) {
            // Multiplying by 57.295776 (180/π) turns radians into degrees; for example, 0.5 rad
            // gives about 28.6°.
            gl.glLightf(id, GL10.GL_SPOT_CUTOFF, cutoffAngle * 57.295776F);
            gl.glLightf(id, GL10.GL_SPOT_EXPONENT, exponent);
        } else {
            gl.glLightf(id, GL10.GL_SPOT_CUTOFF, 180);
            gl.glLightf(id, GL10.GL_SPOT_EXPONENT, 0);
        }
        if (mode == 0) {
            gl.glLightfv(id, GL10.GL_AMBIENT, rgba, 0);
            gl.glLightfv(id, GL10.GL_DIFFUSE, blackColor, 0);
            gl.glLightfv(id, GL10.GL_SPECULAR, blackColor, 0);
        } else {
            gl.glLightfv(id, GL10.GL_AMBIENT, blackColor, 0);
            gl.glLightfv(id, GL10.GL_DIFFUSE, rgba, 0);
            gl.glLightfv(id, GL10.GL_SPECULAR, rgba, 0);
            // The modelview matrix is loaded first because GL transforms a light's position and
            // spot direction by the modelview in effect when they are set.
            renderer.applyMatrix(gl, GL10.GL_MODELVIEW, xform, null);
            if (mode == 2) {
                gl.glLightfv(id, GL10.GL_POSITION, defaultVertices, 0);
            } else if (mode == 3) {
                gl.glLightfv(id, GL10.GL_POSITION, defaultVertices, 0);
                gl.glLightfv(id, GL10.GL_SPOT_DIRECTION,
                        defaultDirection, 0);
            } else {
                gl.glLightfv(id, GL10.GL_POSITION,
                        defaultDirection, 0);
            }
        }
    }

}
