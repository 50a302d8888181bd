/*
 * Checks UniformScaleTransform in three ways: a new one reports clean, a scale followed by a
 * translation maps points as expected, and writeMatrix lays the result out in a 16-float matrix.
 */
package com.nornetor.c.q.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Transform composition on the uniform scale transform the scene nodes paint with. */
public class UniformScaleTransformTest {

    @Test
    public void scaleThenTranslateMapsPoints() {
        UniformScaleTransform t = new UniformScaleTransform();
        assertTrue(t.isClean());
        t.setUniformScale(2);
        // With first argument 1 the offset (3, 4, 5) is added unscaled: (1, 1, 1) becomes (2+3,
        // 2+4, 2+5) and (10, 0, 0) becomes (23, 4, 5).
        t.translateBy(1, 3, 4, 5);
        float[] points = {1, 1, 1, 1, 10, 0, 0, 1};
        // The array holds two points of four floats each, and w stays 1.
        t.applyToPoints(points, 0, 2, 4);
        assertArrayEquals(new float[] {5, 6, 7, 1, 23, 4, 5, 1}, points, 1e-5f);
    }

    @Test
    public void aScaledStepMovesByTheScale() {
        UniformScaleTransform t = new UniformScaleTransform();
        t.setUniformScale(3);
        // Here the first argument is 0 and the offset (1, 2, 0) is multiplied by the scale 3,
        // which the matrix shows as (3, 6, 0).
        t.translateBy(0, 1, 2, 0);
        float[] m = new float[16];
        t.writeMatrix(m, 1);
        // m[0] and m[5] hold the scale and m[12] to m[14] hold the translation, in column-major
        // order.
        assertArrayEquals(new float[] {3, 3, 3, 6, 0}, new float[] {m[0], m[5], m[12], m[13], m[14]}, 1e-5f);
    }
}
