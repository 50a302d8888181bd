/*
 * Checks that PointTransforms maps z by the ratio of the two boxes' depths, while x and y, whose
 * extents match, come through unchanged.
 */
package com.nornetor.c.q.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Points mapped from one box into another, axis by axis. */
public class PointTransformsTest {

    @Test
    public void zIsScaledByTheDepthsOfTheBoxes() {
        Box3 from = new Box3(0, 0, 0, 10, 10, 20);
        Box3 to = new Box3(0, 0, 0, 10, 10, 10);
        // The from box is 20 deep and the to box 10, so z 20 maps to 10; both boxes are 10 wide
        // and high, so 5 stays 5.
        float[] out = PointTransforms.transform(new float[] {5, 5, 20}, null, 3, 3, from, to);
        assertEquals(5f, out[0], 1e-6f);
        assertEquals(5f, out[1], 1e-6f);
        assertEquals(10f, out[2], 1e-6f);
    }
}
