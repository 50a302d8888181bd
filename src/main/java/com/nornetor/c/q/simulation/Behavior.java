/*
 * Base for a link between two rigid bodies that goes live once both bodies sit in a Body. setPart
 * registers the behavior as a handler on each part, and each part calls onListenerChanged when its
 * own Body changes. refresh then either attaches the behavior to the first part's Body or unbinds
 * both parts and detaches. Subclasses supply isAttached, onAttach and onDetach, plus applyPose,
 * which refresh uses to pose the second actor's paint from the first actor's paint before
 * attaching.
 */
package com.nornetor.c.q.simulation;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.PairJointEntity;
import com.nornetor.c.l.effect.PhysicsJointEntity;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.util.Checkable;
import com.nornetor.core.util.Copyable;

public abstract class Behavior implements Checkable, Copyable {
	protected RigidBody first, second;
	protected Object data;
	private Body listener;
	
	protected boolean enabled;
	private boolean wasActive;
	
	public Behavior() { }
	/**
	 * Only enabled is copied; parts, data and the listener start empty in the copy.
	 */
	public Behavior(Behavior other) {
		this.enabled = other.enabled;
	}
	
	public void setData(Object data) { this.data = data; }
		
	/**
	 * A non-null listener is detached before it is cleared, and onAttach runs only when the
	 * subclass reports it is not attached yet, so setting the same Body twice does not attach
	 * twice.
	 */
	public void setListener(Body listener) {
		if (listener == null && getListener() != null)
			onDetach();
		
		this.listener = listener;
		
		if (listener != null && !isAttached())
			onAttach();
	}
	
	public final Body getListener() { return listener; }
	
	/**
	 * True only between refresh attaching the behavior and refresh detaching it;
	 * RigidBody.isAnyHandlerActive relies on this.
	 */
	@Override
	public boolean isChecked() { return listener != null; }
	
	public void setWasActive(boolean active) { this.wasActive = active; }
	public final boolean wasActive() { return wasActive; }
	
	protected abstract boolean isAttached();
	protected abstract void onAttach();
	protected abstract void onDetach();
	
	public void setEnabled(boolean e) { enabled = e; }
	
	/**
	 * Takes this behavior off the old part's handlers and puts it on the new part's handlers, and,
	 * when updateData is set, mirrors the change into data's part slot. It returns newPart so
	 * setPart can assign the field in one step.
	 */
	private RigidBody rebind(int index, RigidBody oldPart, RigidBody newPart, boolean updateData) {
		if (oldPart != null) {
			oldPart.removeHandler(this);
			if (updateData) {
				if (data instanceof PhysicsJointEntity)
					((PairJointEntity)data).setPartEntity(index, (RigidBody)null);
			}
		}
		
		if (newPart != null) {
			newPart.addHandler(this);

			if (updateData) {
				if (data instanceof PhysicsJointEntity)
					((PairJointEntity)data).setPartEntity(index, newPart);
			}
		}
		
		return newPart;
	}
	
	/**
	 * Index 0 targets first; any other index targets second.
	 */
	public void setPart(int index, RigidBody part, boolean updateData) {
		if (index == 0)
			first = rebind(index, first, part, updateData);
		else
			second = rebind(index, second, part, updateData);
	}
	
	public void setPart(int index, RigidBody part) {
		setPart(index, part, true);
	}
	
	/**
	 * A part that matches neither slot gets first back, and sideOf reports it as side 1.
	 */
	public final RigidBody getOther(RigidBody part) { return part == first ? second : first; }
	public final int sideOf(RigidBody part) { return part == first ? 0 : 1; }
	public static int opposite(int side) { return side == 0 ? 1 : 0; }
	/** The slot of the other part. */
	public static int slotOf(int index) { return opposite(index); }
	
	/**
	 * When a part leaves its Body, it is unbound here first, so refresh sees a missing part and
	 * tears the link down.
	 */
	public void onListenerChanged(RigidBody part, Body newParent) {
		if (newParent == null)
			setPart(sideOf(part), null); 
		
		refresh();
	}
	
	protected abstract void applyPose(Transform node);

	/**
	 * Example: both parts are in a Body, nothing is attached yet and enabled is set, so the second
	 * actor's paint becomes the first actor's paint changed by applyPose, then the behavior
	 * attaches to b1. If either part is missing or outside a Body while attached, both parts are
	 * unbound and the listener is cleared. Only b1 is used when attaching, even if b2 is a
	 * different Body.
	 */
	public void refresh() {
		Body b1 = first == null ? null : first.getListener();
		Body b2 = second == null ? null : second.getListener();
		
		if (b1 != null && b2 != null) {
			if (listener == null) {
				if (enabled) {
					Actor modelActor = (Actor)first.getUserData();
					Actor targetActor = (Actor)second.getUserData();
					
					Transform constraintPaint = targetActor.ensurePaint();
					// The pose is built on a temporary node copied from the model paint, then
					// written back; acquire(1) and release(1) must stay paired around that use.
					Transform tempNode = constraintPaint.acquire(1);
					tempNode.setEquals(modelActor.getPaint());
					
					applyPose(tempNode);
					
					constraintPaint.setEquals(tempNode);
					constraintPaint.release(1);
				}

				setListener(b1);
			}
		} else if (listener != null) {
			if (first != null)
				setPart(0, null);

			if (second != null)
				setPart(1, null);

			setListener(null);
		}
	}
	
	/**
	 * Unbinding both parts makes refresh detach the behavior if it was attached.
	 */
	public void reset() {
		setPart(0, null);
		setPart(1, null);
		
		refresh();
	}
	
	public final void destroy() { reset(); }
}
