/*
 * Holds a fixed-size array of planes and classifies a sphere, given by centre and radius, against
 * all of them. transform fills one static matrix from the node and applies it to every plane in
 * place. copyFrom reuses the existing plane objects when the counts match and otherwise defers to
 * the superclass set.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;

public class PlaneSet extends GeometricShape3D {
    public Plane3D[] planes;
    
    private static final RotatableTransform scratchMatrix = new Matrix4();
    
    public PlaneSet(int size) {
        planes = new Plane3D[size];
        for (int i = 0; i < size; ++i) {
            planes[i] = new Plane3D();
        }
    }
    
    PlaneSet(PlaneSet original) {
        planes = new Plane3D[original.planes.length];
        for (int i = 0; i < planes.length; ++i) {
            planes[i] = (Plane3D) original.planes[i].copy();
        }
    }
    
    @Override
    public Object copy() {
        return new PlaneSet(this);
    }
    
    public void copyFrom(PlaneSet original) {
        if (planes.length == original.planes.length) {
            for (int i = 0; i < planes.length; ++i) {
                planes[i].copyFrom(original.planes[i]);
            }
        } else {
            super.set(original);
        }
    }
    
    @Override
    public void translate(float x, float y, float z) {
        for (int i = 0; i < planes.length; ++i) {
            planes[i].translate(x, y, z);
        }
    }
    
    // 2: inside all planes, 1: intersecting a plane, 0: fully behind a plane
    @Override
    public final int getContainmentType(float x, float y, float z, float r) {
        // Example with one plane x=0 (nx=1, offset=0) and r=2: centre x=-3 gives d=-3 and returns
        // 0 at once; x=1 gives 1; x=5 keeps 2. A 1 is never raised back to 2, and an empty array
        // returns 2.
        int inside = 2;
        for (Plane3D p : planes) {
            float d = p.nx * x + p.ny * y + p.nz * z + p.offset;
            if (d <= -r) {
                inside = 0;
                break;
            } else if (d < r) {
                inside = 1;
            }
        }
        return inside;
    }
    
    @Override
    public void transform(Transform queerSpaceNode) {
        // Each plane is changed in place using the inverted (negate), transposed node matrix.
        final RotatableTransform matrix = scratchMatrix;
        matrix.applyFrom(queerSpaceNode);
        matrix.negate();
        matrix.transpose();
        
        for (int i = 0; i < planes.length; ++i) {
            planes[i].applyMatrix(matrix);
        }
    }
}
