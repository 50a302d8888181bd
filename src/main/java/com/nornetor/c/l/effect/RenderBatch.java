/*
 * Holds a mesh with three final values and two rectangles. matrix starts as the box fitted around
 * the mesh and follows the mesh through applyTransform and applyNode, while transform starts as a
 * copy of it and is shifted and scaled by resize. getDensity, getFriction and getRestitution
 * return the three origin values unchanged, and getBounds and getMatrix return the same rectangle.
 * Static helpers grow one rectangle over the matrices of many batches.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.math.transform.Transform2D;
import com.nornetor.core.util.Copyable;

public class RenderBatch implements Copyable {

    private final GeometricShape2D mesh;
    private final Rectangle matrix, transform;
    private final float originX;
    private final float originY;
    private final float originZ;
    private boolean dirty;
    
    public RenderBatch(GeometricShape2D mesh, float originX, float originY, float originZ) {
        this.mesh = mesh;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        matrix = new Rectangle();
        // initExpandToFit prepares the new rectangle before expandToFit grows it around the mesh.
        matrix.initExpandToFit();
        matrix.expandToFit(mesh);
        transform = new Rectangle(matrix);
    }
    
    protected RenderBatch(RenderBatch copy) {
        // The mesh goes through its own copy method and the rectangles through Rectangle.copy; the
        // origin values and the dirty flag carry over.
        this.mesh = (GeometricShape2D) copy.mesh.copy();
        this.originX = copy.originX;
        this.originY = copy.originY;
        this.originZ = copy.originZ;
        this.matrix = Rectangle.copy(copy.matrix);
        this.transform = Rectangle.copy(copy.transform);
        this.dirty = copy.dirty;
    }
    
    @Override
    public Object copy() {
        return new RenderBatch(this);
    }
    
    final public GeometricShape2D getMesh() {
        return mesh;
    }
    
    final public GeometricShape2D getShape() {
        return mesh;
    }
    
    /**
     * The fixture values the body loader passes as the three origin parameters.
     */
    final public float getDensity() {
        return originX;
    }
    
    final public float getFriction() {
        return originY;
    }
    
    final public float getRestitution() {
        return originZ;
    }
    
    /**
     * The rectangle the mesh is fitted in.
     */
    final public Rectangle getBounds() {
        return matrix;
    }
    
    final public Rectangle getMatrix() {
        return matrix;
    }
    
    static public void expandToFitAll(Rectangle dst, RenderBatch[] items) {
        // dst is only grown, never reset, so the result includes whatever dst held before. An
        // empty items array leaves it unchanged.
        for (int i = 0;i < items.length;i++) {
            dst.expandToFitRect(items[i].getMatrix());
        }
    }
    
    static public void computeBounds(Rectangle dst, RenderBatch[] items) {
        expandToFitAll(dst, items);
    }
    
    /**
     * Maps the batch into a width by height area whose origin is at the offset.
     */
    final public void resize(float width, float height, float offsetX, float offsetY) {
        // width and height become the first two arguments of updateTransform, and the offsets
        // become its last two.
        updateTransform(width, height, offsetX, offsetY);
    }
    
    final protected void updateTransform(float originX, float originY, float rotationZ, float rotationY) {
        // Translates by the third and fourth arguments, then scales by the inverses of the first
        // two. Width 4, height 2 and offset (1, 3) translate by (1, 3) and scale by (0.25, 0.5); a
        // zero width or height gives an infinite scale.
        transform.translate(rotationZ, rotationY, 0);
        transform.scale(1 / originX, 1 / originY);
        dirty = true;
    }
        
    public void applyTransform(Transform node) {
        // The mesh and matrix move by the same transform and the mesh detail is reset to 0.
        // transform is not moved, only flipped when node.isSupported(0); applyNode does the same
        // for a Transform2D.
        mesh.transform(node);
        mesh.setDetail(0);
        matrix.transform(node);
        if (node.isSupported(0)) {
            transform.flip(0);
        }
    }
    
    public void applyNode(Transform2D node) {
        mesh.transform(node);
        mesh.setDetail(0);
        matrix.transform(node);
        if (node.isSupported(0)) {
            transform.flip(0);
        }
    }
    
}
