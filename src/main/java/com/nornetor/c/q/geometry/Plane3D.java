/*
 * Holds a plane as a normal (nx, ny, nz) and an offset, the four coefficients PlaneSet evaluates
 * as nx*x + ny*y + nz*z + offset. applyMatrix runs all four through a Transform together, using
 * one static buffer shared by every plane.
 */
package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;

public class Plane3D extends GeometricShape3D {
    public float nx, ny, nz, offset;
    
    private static final float[] scratchBuffer = new float[4];
    
    public Plane3D() {
    }
    
    Plane3D(Plane3D original) {
        nx = original.nx;
        ny = original.ny;
        nz = original.nz;
        offset = original.offset;
    }
    
    @Override
    public Object copy() {
        return new Plane3D(this);
    }
    
    public void copyFrom(Plane3D original) {
        nx = original.nx;
        ny = original.ny;
        nz = original.nz;
        offset = original.offset;
    }
    
    public void setCoefficients(float nx, float ny, float nz, float offset) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.offset = offset;
    }
    
    @Override
    public void translate(float x, float y, float z) {
        throw new IllegalStateException("PlaneF.translate(): Unimplemented functionality!");
    }
    
    @Override
    public void transform(Transform queerSpaceNode) {
        throw new IllegalStateException("PlaneF.transform(): Unimplemented functionality!");
    }
    
    public void applyMatrix(Transform queerSpaceNode) {
        scratchBuffer[0] = nx;
        scratchBuffer[1] = ny;
        scratchBuffer[2] = nz;
        scratchBuffer[3] = offset;
        // The coefficients are written to the buffer before this call and read back after it, so
        // the offset is updated together with the normal.
        queerSpaceNode.applyToPoints(scratchBuffer, 0, 1, 4);
        nx = scratchBuffer[0];
        ny = scratchBuffer[1];
        nz = scratchBuffer[2];
        offset = scratchBuffer[3];
    }
}
