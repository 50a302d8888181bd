/*
 * Carries the settings a node is built from: bounds, a transform, a frame override, ordering
 * values, flags, a shape parent with its controller frame, and a property reader for blending.
 * GameEntityFactory.createEntity copies an instance before use. It then applies the copy's matrix,
 * bounds path and blend to the new node. The parent drives the controller: setting a parent takes
 * that parent's frame as controller, so setController or setFrame must come after setParent to
 * stick.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.property.PropertyReader;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.core.util.Boxed;
import com.nornetor.core.util.ObjectCopier;

public class DisplayParams extends Boxed {

    public Rectangle bounds;
    public Transform matrix;
    /** A frame that replaces the one the shape gives; null for none. */
    public Sprite overrideFrame;
    public int zOrder = -1;
    public float minDepth = Float.NEGATIVE_INFINITY;
    public int flags;
    
    private ShapeDef parent;
    private Sprite controller;
    private PropertyReader blend;
    public String name;
    public Object extra;

    // copy
    public DisplayParams(DisplayParams copy) {
        // parent, controller and blend stay shared with the source. bounds and matrix go through
        // copy helpers.
        super(copy);
        this.parent = copy.parent;
        this.controller = copy.controller;
        this.name = copy.name;
        this.bounds = Rectangle.copy(copy.bounds);
        this.matrix = (Transform) ObjectCopier.copyOf(copy.matrix);
        this.overrideFrame = copy.overrideFrame;
        this.zOrder = copy.zOrder;
        this.minDepth = copy.minDepth;
        this.blend = copy.blend;
        this.flags = copy.flags;
        this.extra = copy.extra;
    }

    // initialized
    public DisplayParams(ShapeDef parent, String name, Rectangle bounds, Transform matrix) {
        setParent(parent);
        this.name = name;
        // copyRectOrNew always returns a new Rectangle object, so later changes to bounds do not
        // touch the caller's object. A null argument yields a rectangle in expand-to-fit state.
        this.bounds = copyRectOrNew(bounds);
        // Unlike bounds, the matrix is stored as passed.
        this.matrix = matrix;
    }
    
    // initialized
    public DisplayParams(ShapeDef parent, Rectangle bounds) {
        this(parent, null, bounds, null);
    }
    
    // default
    public DisplayParams() {
        // Delegates to the two-argument constructor, giving no parent, no controller, no name and
        // no matrix, with bounds from copyRectOrNew(null).
        this(null, null);
    }
    
    @Override
    public Object copy() {
        return new DisplayParams(this);
    }

    /**
     * Keeps the controller in step with the parent: null clears it, and any other parent sets it
     * to parent.getFrame(). setShape and setShapeDef route here too, so each of them also replaces
     * any controller set earlier.
     */
    public void setParent(ShapeDef parent) {
        this.parent = parent;
        if (parent == null) {
            setController(null);
        } else {
            setController(parent.getFrame());
        }
    }
    
    final public ShapeDef getParent() {
        return parent;
    }
    
    public void setShape(ShapeDef shape) {
        setParent(shape);
    }
    
    public void setShapeDef(ShapeDef shape) {
        setParent(shape);
    }
    
    public void setController(Sprite controller) {
        this.controller = controller;
    }
    
    final public Sprite getController() {
        return controller;
    }
    
    public void setFrame(Sprite frame) {
        setController(frame);
    }
    
    /**
     * getFrame and getController read the same field, as do setFrame and setController.
     */
    final public Sprite getFrame() {
        return controller;
    }
    
    public void setBlend(PropertyReader blend) {
        this.blend = blend;
    }
    
    final public PropertyReader getBlend() {
        return blend;
    }
    
    /**
     * The entity's saved properties are applied to the node made from these params.
     */
    public void applyEntity(SceneEntity entity) {
        // The entity is stored as the blend reader. createEntity applies it to the node through
        // applyProperties, after transform, path and flags are set.
        setBlend(entity);
    }
    
    /**
     * A null source gives a rectangle prepared by initExpandToFit; otherwise a new Rectangle is
     * built from the source. createEntity checks isExpanded on the result before drawing a bounds
     * path.
     */
    public static Rectangle copyRectOrNew(Rectangle src) {
        Rectangle r;
        if (src == null) {
            r = new Rectangle();
            r.initExpandToFit();
        } else {
            r = new Rectangle(src);
        }
        return r;
    }
    
}
