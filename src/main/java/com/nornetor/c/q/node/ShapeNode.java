/*
 * Holds an optional Box3 shape, Sphere outline and Sphere bounds, with flag bits recording which
 * of them exist. ensureComponent creates or drops each part together with its flag. Data flows one
 * way: setShape fills the shape, syncOutline fits the outline to it, and applyTo copies the
 * outline into bounds under a transform. A new shape therefore reaches bounds only after all three
 * run in that order.
 */
package com.nornetor.c.q.node;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape;
import com.nornetor.c.q.geometry.GeometricShape3D;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.ShapeMath;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.util.Copyable;

public class ShapeNode extends BitFlags implements Copyable {
	/**
	 * Bits 1, 2 and 4 mark which parts exist, while bits 8 and 16 are only read by setShape.
	 */
	private static final int FLAG_BOUNDS_EXISTS = 2;
	private static final int FLAG_DO_CLIP = 8;
	private static final int FLAG_OUTLINE_EXISTS = 1;
	private static final int FLAG_SHAPE_EXISTS = 4;
	private static final int FLAG_SHARE_OUTLINE = 16;
	protected Box3 shape;
	protected Sphere bounds;
	protected Sphere outline;

	protected ShapeNode(int flags) {
		setFlags(flags);
	}
	public ShapeNode() {
		this(FLAG_BOUNDS_EXISTS | FLAG_OUTLINE_EXISTS | FLAG_SHAPE_EXISTS);
	}
	
	public ShapeNode(ShapeNode source) {
		copyFrom(source);
	}
	
	@Override
	public Object copy() {
		return new ShapeNode(this);	
	}
	
	private void copyFrom(ShapeNode s) {
		// Only existence flags for parts the copy ends up holding are added, so bits 8 and 16 are
		// not carried over.
		outline = (Sphere)Sphere.copyInto(s.outline, outline);
		bounds = (Sphere)Sphere.copyInto(s.bounds, bounds);
		shape = (Box3)Box3.copyInto(s.shape, shape);
		if (outline != null) addFlags(FLAG_OUTLINE_EXISTS);
		if (bounds != null) addFlags(FLAG_BOUNDS_EXISTS);
		if (shape != null) addFlags(FLAG_SHAPE_EXISTS);
	}
	
	public void setFlags(int flags) {
		// Equal flags skip all work; otherwise only the three existence bits act, creating each
		// missing part whose bit is set and dropping each present part whose bit is clear.
		if (getFlags() == flags) return;
		ensureComponent(FLAG_OUTLINE_EXISTS, BitOps.containsAll(flags, FLAG_OUTLINE_EXISTS));
		ensureComponent(FLAG_BOUNDS_EXISTS, BitOps.containsAll(flags, FLAG_BOUNDS_EXISTS));
		ensureComponent(FLAG_SHAPE_EXISTS, BitOps.containsAll(flags, FLAG_SHAPE_EXISTS));
	}
	
	public final Sphere getBounds() {
		return bounds;
	}
	
	/**
	 * Acts only on a change: it creates when wanted and absent, clears when unwanted and present,
	 * and otherwise returns the part untouched.
	 */
	private GeometricShape ensureInstance(GeometricShape bar, boolean want, int flag, int kind) {
		if (want) {
			if (bar == null) {
				bar = ShapeMath.createShape(kind, 4);
				addFlags(flag);
			}
		}
		else if (bar != null) {
			bar = null;
			removeFlags(flag);
		}
		return bar;
	}
	
	/**
	 * Any component other than the shape or bounds flag falls through to the outline; the result
	 * is the updated field, null once dropped.
	 */
	protected GeometricShape ensureComponent(int component, boolean always) {
		GeometricShape3D rc = null;
		
		switch (component) {
		case FLAG_SHAPE_EXISTS:
			shape = (Box3)ensureInstance(shape, always, FLAG_SHAPE_EXISTS, 1);
			rc = shape;
			break;
		case FLAG_BOUNDS_EXISTS:
			bounds = (Sphere)ensureInstance(bounds, always, FLAG_BOUNDS_EXISTS, 0);
			rc = bounds;
			break;
		default:
			outline = (Sphere)ensureInstance(outline, always, FLAG_OUTLINE_EXISTS, 0);
			rc = outline;
			break;
		}
		
		return rc;
	}
	
	public final Box3 getShape() {
		return shape;
	}
	
	public void setShape(Box3 source) {
		Box3 target = shape;
		
		// A null source drops the shape only when bit 16 is set; otherwise an existing shape is
		// zeroed and kept.
		if (source == null) {
			if (hasAnyFlag2(FLAG_SHARE_OUTLINE)) {
				ensureComponent(FLAG_SHAPE_EXISTS, false);
			}
			else if (target != null) {
				target.setZero();
			}
		}
		else if (hasAnyFlag2(FLAG_DO_CLIP) && ((source.outcodeOf() & 1) != 0) && hasAnyFlag2(FLAG_SHARE_OUTLINE)) {
			// With bits 8 and 16 both set, a source whose outcode has bit 1 set removes the shape
			// instead of being copied.
			ensureComponent(FLAG_SHAPE_EXISTS, false);		
		}
		else {
			if (target == null) {
				target = (Box3)ensureComponent(FLAG_SHAPE_EXISTS, true);				
			}
			target.set(source);
		}		
	}
	
	public void replaceShape(Box3 source) {
		setShape(source);
		syncOutline();
	}
	
	public void syncOutline() {
		// Without a shape the outline is dropped; otherwise it is created if needed and refit
		// through the overridable applyShape.
		if (shape == null) {
			ensureComponent(FLAG_OUTLINE_EXISTS, false);
		}
		else {
			Sphere lining = outline;
			
			if (lining == null) {
				lining = (Sphere)ensureComponent(FLAG_OUTLINE_EXISTS, true);
			}
			
			applyShape(lining, shape);
		}
	}
	
	protected void applyShape(Sphere result, Box3 src) {
		result.fromBoundingBox(src);
	}
	
	public final void applyPaint(Transform model) {
		applyTo(model);
	}

	public final void set(Transform model) {
		applyTo(model);
	}

	public void applyTo(Transform model) { 
		// Bounds exist only while an outline does, and a null model leaves bounds an exact copy of
		// the outline.
		if (outline == null) {
			if (bounds != null) {
				ensureComponent(FLAG_BOUNDS_EXISTS, false);
			}
		}
		else {
			if (bounds == null) {
				ensureComponent(FLAG_BOUNDS_EXISTS, true);				
			}
			bounds.centerX = outline.centerX;
			bounds.centerY = outline.centerY;
			bounds.centerZ = outline.centerZ;
			bounds.radius = outline.radius;			
			if (model != null) {
				model.addTo(bounds);
			}
		}
	}
	
	/**
	 * @param ray - the ray to collide with
	 * @return the collision dist, or MAX_VALUE
	 */
	public float measureAt(Ray3D ray) {
		float dist = Float.MAX_VALUE;
		if (outline != null) {
			dist = outline.intersectRay(ray, null);
			// The outline is a first test: on a miss the shape is skipped, and on a hit an
			// existing shape's distance replaces the outline's.
			if ((dist != Float.MAX_VALUE) && shape != null) {
				dist = shape.intersectRay(ray, null);
			}			
		}
		else {
			if (shape != null) {
				dist = shape.intersectRay(ray, null);
			}
		}
		return dist;
	}
}
