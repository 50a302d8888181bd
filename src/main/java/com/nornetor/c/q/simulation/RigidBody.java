/*
 * Base for a simulated body whose shapes come from the skeleton frames in its Limit config. A body
 * keeps behaviors as handlers and tells them when its Body listener changes. It also tracks state
 * flags: updateState sets flags 2 and 4 while a handler is active, and clears both after 15 failed
 * steps in a row. Shapes are read from the skeleton until resolveBox fits private copies to a new
 * box. recomputeLimits then rebuilds the rest length, the limits and the pose box from the current
 * shapes. Subclasses supply stepping, positions, velocities and node transforms.
 */
package com.nornetor.c.q.simulation;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.core.util.ReadyCheckable;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;

public abstract class RigidBody extends BitFlags implements ReadyCheckable, Copyable {
	/**
	 * Shared by every instance; findDistance writes each part's vector into it before deciding
	 * whether to keep it.
	 */
	private static final Vector3 scratchVector = new Vector3();
	/**
	 * Set through setGlobalScale and multiplied by speed when updateState tests a step.
	 */
	protected static float scaleX, scaleY;
	
	protected final Limit config;
	protected float speed = 1;

	/**
	 * Holds the value saved by pushPosition until popPosition restores it; there is one slot, so a
	 * second push overwrites the first.
	 */
	private final Vector3 position = new Vector3();
	private final Box3 pose;
	
	private float minLimit;
	private float maxLimit;
	private float restLength;

	private Body listener;
	protected Object userData;
	
	/**
	 * Null until resolveBox fits shapes to a box that differs from the root frame; while it is
	 * null, getPart falls back to the skeleton's frames.
	 */
	private GeometricShape2D[] parts;
	/**
	 * Created on the first addHandler call.
	 */
	private ObjectArray handlers;
	
	/**
	 * Counts consecutive failed steps in updateState, and is reset to 0 by a successful step.
	 */
	protected int state;
	
	/**
	 * Shares the config and copies the parts and the pose; the listener, user data and handlers
	 * start empty.
	 */
	public RigidBody(RigidBody other) {
		config = other.config;
		if (other.parts == null)
			parts = null;
		else
			parts = ObjectCopier.copyAll(other.parts, new GeometricShape2D[other.parts.length]);
		
		pose = Box3.copyOf(other.pose);
		minLimit = other.minLimit;
		maxLimit = other.maxLimit;
		restLength = other.restLength;
		speed = other.speed;
		state = other.state;
	}
	
	public RigidBody(Limit config) {
		this.config = config;
		// Flag 2 is set from the start; limits are then computed from the skeleton frames, because
		// parts is still null.
		addFlags(2);
		
		pose = new Box3();
		recomputeLimits();
	}
	
	public void setUserData(Object data) { userData = data; }
	public final Object getUserData() { return userData; }
	
	/**
	 * On removal, handlers hear of it before the old Body is released. On attach, the Body is
	 * attached before handlers are told, so a handler's refresh sees the body already inside it.
	 */
	public final void setListener(Body listener) {
		if (this.listener != null) {
			notifyHandlers(null);
			releaseListener(this.listener);
		}
		
		this.listener = listener;
		if (listener != null) {
			attachListener(listener);
			notifyHandlers(listener);
		}
	}
	
	public final Body getListener() { return listener; }
	
	protected void notifyHandlers(Body listener) {
		if (handlers != null) {
			// Walks from the end because a handler's onListenerChanged can call setPart, which
			// removes that handler from this list; going downward keeps the remaining entries
			// reachable.
			for (int i = handlers.size() - 1; i >= 0; i--)
				((Behavior)handlers.get(i)).onListenerChanged(this, listener);
		}
	}
	
	protected abstract void attachListener(Body listener);
	protected abstract void releaseListener(Body listener);

	public static void setGlobalScale(float x, float y) {
		scaleX = x;
		scaleY = y;
	}
	
	/** Update the state flags. While a handler is active, flags 6 are
	 * set. Otherwise flag 2 is set and flag 4 cleared, unless stepping
	 * has failed 15 times in a row, in which case flags 6 are cleared.
	 * 
	 * @return - The flags that were set, or 0 if the limit index is 0.
	 */
	public final int updateState() {
		// Example: index 2, no active handler, and stepAllowed fails for the 15th time in a row.
		// state reaches 15, clearMask becomes 6 and flags 0, so flags 2 and 4 are removed and 0 is
		// returned. With an active handler, flags 6 are added, nothing is cleared and state is
		// left unchanged.
		int flags = 6;
		int result = 0;
		
		if (config.index != 0) {
			if (!isAnyHandlerActive()) {
				int clearMask = 4;
				boolean moving = true;
				
				if (stepAllowed(speed * scaleX, speed * scaleY)) {
					state = 0;
				} else {
					if (++state >= 15)
						moving = false;
				}
				
				if (moving) {
					flags = 2;
				} else {
					clearMask = 6;
					flags = 0;
				}
				
				removeFlags(clearMask);
			}
			
			addFlags(flags);
			result = flags;
		}
		
		return result;
	}
	
	protected abstract boolean stepAllowed(float scaleX, float scaleY);
	
	@Override
	public final boolean isChecked() {
		// Tested against mask 6, the flags updateState sets while a handler is active.
		return hasAnyFlag2(6);
	}

	@Override
	public final boolean isReady() {
		return hasAnyFlag2(4);
	}

	/** Is any handler associated with the limit active? */
	public final boolean isAnyHandlerActive() {
		if (handlers != null) {
			for (int i = 0, n = handlers.size(); i < n; i++) {
				if (((Behavior)handlers.get(i)).isChecked())
					return true;
			}
		}
		
		return false;
	}
	
	public final Limit getConfig() { return config; }
	
	public final void pushPosition() { storePosition(position); }
	public final void popPosition() { restorePosition(position); }
	
	public abstract void storePosition(Vector3 pos);
	public abstract void restorePosition(Vector3 pos);

	public final float getMinLimit() { return minLimit; }
	public final float getMaxLimit() { return maxLimit; }
	protected final float getRestLength() { return restLength; }
	
	public final void setBaseSpeed(float value) { this.speed = value; }

	/**
	 * Each part's area is added into maxDistance, and the pose is fitted to the union of the
	 * parts' bounds. Example: areas 3 and 5 give restLength and maxLimit 8. For index 1 with no
	 * limit, lowerFlag is 1, so minLimit is 8; with limit 2, minLimit is 2. Any other index gets
	 * 0.
	 */
	private void recomputeLimits() {
		final int count = countParts();
		float maxDistance = 0;
		
		final Rectangle rect = Rectangle.obtain();
		rect.initExpandToFit();
		
		for (int i = 0; i < count; i++) {
			GeometricShape2D part = getPart(i);
			maxDistance += part.area();
			rect.expandToFit(part);
		}
		
		pose.setFromRect(rect);		
		// Pairs with obtain above; the rectangle must be recycled once the pose has copied it.
		Rectangle.recycle();
		
		restLength = maxDistance;
		maxLimit = maxDistance;
		
		if (config.index == 1) {
			if (config.limitValue == Float.MAX_VALUE)
				minLimit = maxLimit * config.lowerFlag;
			else
				minLimit = config.limitValue;
		} else
			minLimit = 0;
	}
		
	protected final float getCurrentSpeed() {
		// With index 1 and no limit this gives lowerFlag, which is 1; with limit 2 and restLength
		// 8 it gives 0.25; any other index gives 0.
		return config.index == 1 ? (config.limitValue == Float.MAX_VALUE ? config.lowerFlag : config.limitValue / getRestLength()) : 0;
	}
	
	public final void applyBox(Box3 box) {
		// A zero-width box is ignored entirely, so the parts and limits stay as they were.
		if (box.getWidth() == 0)
			return;
		
		resolveBox(box);
	}
	
	/**
	 * When the box differs from the skeleton's root frame, each frame's shape is copied once into
	 * parts and then interpolated from the root frame to the box. Limits are recomputed in both
	 * cases.
	 */
	protected void resolveBox(Box3 box) {
		Sprite skel = config.skeleton;
		Rectangle source = skel.getRootFrame();

		final Rectangle dest = Rectangle.obtain();
		dest.set(box);
		
		//	Only update the frames if the dest rect differs from the
		//	root frame rect
		if (false == source.equalsBounds(dest)) {
			int count = skel.getFrameCount();

			// Sized to the frame count, which is also what countParts reports.
			if (parts == null)
				parts = new GeometricShape2D[count];
			
			for (int i = 0; i < count; i++) {
				GeometricShape2D shape = skel.getFrame(i).getShape();
				
				if (parts[i] == null)
					parts[i] = (GeometricShape2D)shape.copy();
				
				parts[i].interpolate(shape, source, dest);
			}
		}

		Rectangle.recycle();		
		recomputeLimits();
	}
	
	public final Box3 getPose() { return pose; }
	
	protected final int countParts() { return config.skeleton.getFrameCount(); }
	protected final GeometricShape2D getPart(int index) {
		return parts != null ? parts[index] : config.skeleton.getFrame(index).getShape();
	}
	
	/**
	 * There is no duplicate check, so adding the same behavior twice stores it twice.
	 */
	protected void addHandler(Behavior monitor) {
		if (handlers == null)
			handlers = new ObjectArray(1, 4);
		
		handlers.add(monitor);
	}
	
	public final Behavior findHandlerFor(RigidBody other) {
		if (handlers == null)
			return null;
		
		// Stops after getNonNullCount non-null entries and skips null slots. Example: [B1, null,
		// B2] has count 2, so slots 0, 1 and 2 are visited, with slot 1 skipped.
		for (int count = handlers.getNonNullCount(), n = 0, ii = 0; n < count; ii++) {
			Behavior monitor = (Behavior)handlers.get(ii);
			if (monitor != null) {
				n++;
				if (monitor.getOther(this) == other)
					return monitor;
			}
		}
			
		return null;
	}
	
	public final void removeHandler(Behavior handler) {
		// Requires handlers to exist, which means addHandler must have run earlier on this body.
		handlers.remove(handler);
	}

	/**
	 * Returns the largest positive distance across the parts, and copies that part's vector into
	 * outValue when one is given. Example: distances -1, 3 and 2 give 3; if no distance is
	 * positive, the result is 0 and outValue is left untouched.
	 */
	public float findDistance(GeometricShape2D part, Vector3 outValue) {
		float dist, bestDist;
		dist = bestDist = -Float.MAX_VALUE;
		
		for (int i = 0, n = countParts(); i < n; i++) {
			dist = getPart(i).distanceTo(part, scratchVector);
			if (dist > 0 && dist > bestDist) {
				bestDist = dist;
				if (outValue != null)
					outValue.set(scratchVector);
			}
		}
		
		return bestDist == -Float.MAX_VALUE ? 0 : bestDist;
	}
	
	public abstract void applyNode(Transform node);
	
	public abstract float getUpperBound();
	public abstract float getLowerBound();
	
	public abstract void setPositionVector(Vector3 pos);

	public abstract boolean tryApplyNode(Transform node);
	
	public abstract void setTargetVector(Vector3 move);
	
	public abstract void setSpeed(float i);

	/** The node this body moves; it is kept as the user data. */
	public void attachTo(SceneNode node) { setUserData(node); }
	/**
	 * Returns the same object as getUserData.
	 */
	public final Object getAttached() { return userData; }
	
	/** The world the body is in, or null. */
	public final Body getBody() { return listener; }
	
	/** The body config, whose offset is the shape's spacing. */
	public final Limit getShape() { return config; }
	/**
	 * Defaults to 1, the gain set in the Limit constructor.
	 */
	public final float getMultiplier() { return config.gain; }
	
	/**
	 * Fits the shape to the box, then tells subclasses the bounds changed.
	 */
	public final void setBounds(Box3 box) {
		// The hook runs after the fitting, so it sees the new pose and limits; it runs even when a
		// zero-width box skips the fitting.
		applyBox(box);
		onBoundsChanged(box);
	}
	
	public void onBoundsChanged(Box3 box) { }
	
	/**
	 * Hook for a subclass to put itself into the given world, from attachListener.
	 */
	protected void applyBody(Body body) { }
	
	/** Moves the body to the node's transform. */
	public final void setPaint(Transform node) { applyNode(node); }
	protected final void applyJoint(Transform node) { applyNode(node); }
	
	/** Writes the body's pose to the node's transform; true when that changed it. */
	public final boolean collidesWith(Transform node) { return tryApplyNode(node); }
	
	public final Behavior findJoint(RigidBody other) { return findHandlerFor(other); }
	
	public abstract void getPosition(Vector3 out);
	public final void readPosition(Vector3 out) { getPosition(out); }
	public final void setPosition(Vector3 pos) { setPositionVector(pos); }
	
	public abstract void getVelocity(Vector3 out);
	public abstract void setVelocity(Vector3 velocity);
	public abstract void addVelocity(Vector3 delta);
	public abstract void applyForce(Vector3 force);
	
	public abstract float getMass();
	public abstract float getInertia();
	
	/** Angular speed, as set by setSpeed. */
	public abstract float getSpeed();
	public final float getAngularSpeed() { return getSpeed(); }
}
