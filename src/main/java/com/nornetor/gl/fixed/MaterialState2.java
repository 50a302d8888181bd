/*
 * Material state for the OpenGL ES fixed pipeline, sent through glMaterial. The inherited matrix
 * array holds ambient, diffuse, specular and emission colors at offsets 0, 4, 8 and 12. The
 * diffuse alpha is multiplied by a separate alpha scale. That product is cached and rebuilt lazily
 * in apply whenever the diffuse color or the scale changes.
 */
package com.nornetor.gl.fixed;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.MaterialAttributes;

import javax.microedition.khronos.opengles.GL10;

public class MaterialState2 extends MaterialAttributes {

    /**
     * The diffuse color, derived by combining the material's diffuse color
     * with the alpha scale
     */
    private float[] derivedColor = new float[4];

    /**
     * Set if we need to recalc the above
     */
    private boolean dirty = true;

    // Default alpha scale is one
    private float alphaScale = 1;


    public MaterialState2(MaterialState2 copy) {
        super(copy);
        // The cached color, dirty flag and scale are copied so the copy can apply without
        // recomputing.
        System.arraycopy(copy.derivedColor, 0, derivedColor, 0,
                derivedColor.length);
        this.dirty = copy.dirty;
        this.alphaScale = copy.alphaScale;
    }

    public MaterialState2(RenderContext context) {
        super(context);
    }

    public MaterialState2() {
        this((RenderContext) null);
    }

    @Override
    public Object copy() {
        return new MaterialState2(this);
    }

    @Override
    public void setColorRgba(int idx, float red, float green, float blue) {
        super.setColorRgba(idx, red, green, blue);
        // Index 1 is the color stored at matrix[4..7], which the cached color is built from, so
        // only that index invalidates the cache.
        if (idx == 1)
            dirty = true;
    }

    @Override
    public void setShininessValue(float value) {
        super.setShininessValue(value);
        dirty = true;
    }

    /**
     * Stores a changed alpha scale and marks the cache dirty. It returns true only when the value
     * changed and the inherited enabled flag is false; an unchanged value returns false.
     */
    boolean setAlpha(float alpha) {
        boolean apply = false;
        if (alpha != alphaScale) {
            apply = true;
            alphaScale = alpha;
            dirty = true;
            if (enabled)
                apply = false;
        }
        return apply;
    }

    public void apply(GL10 gl, boolean colorOnly) {
        if (dirty) {
            dirty = false;
            // Example: a diffuse alpha of 0.8 with alphaScale 0.5 gives 0.4, while the RGB values
            // are copied unchanged.
            derivedColor[3] = matrix[7] * alphaScale;
            derivedColor[0] = matrix[4];
            derivedColor[1] = matrix[5];
            derivedColor[2] = matrix[6];
        }
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matrix, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, derivedColor,
                0);
        // With colorOnly, the specular, emission and shininess values left in GL from earlier
        // calls stay in place.
        if (!colorOnly) {
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matrix, 8);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matrix, 12);
            gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, shininess);
        }
    }

    public static void applyDefault(GL10 gl) {
        // Each packed color is unpacked into the shared defaultValues array and sent at once, so
        // the array is reused by every parameter in turn.
        setMaterialParam(gl, GL10.GL_AMBIENT, 3355443);
        setMaterialParam(gl, GL10.GL_DIFFUSE, -3355444);
        setMaterialParam(gl, GL10.GL_SPECULAR, 0);
        setMaterialParam(gl, GL10.GL_EMISSION, 0);
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
                0.0F);
    }

    private static void setMaterialParam(GL10 gl, int identity, int colorIndex) {
        ColorUtil.unpackColor(colorIndex, 2,
                defaultValues, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, identity, defaultValues, 0);
    }
}
