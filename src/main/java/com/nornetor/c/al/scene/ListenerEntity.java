/*
 * An Entity that is its own InputConsumer, an Observer of a Drawable, and an ItemPolicy that is
 * always selectable with size 1. It marks itself flagged when it gets a parent node. When
 * selected, it claims id-16, id-32 and id-128 events. On id 128 it asks the owner root's
 * handlePointer for start and end vectors and applies the end vector through the Drawable, or else
 * writes it to the parent node's paint component 1, then requests a redraw. startLoad installs a
 * Drawable here and on every Observer gathered by ChildUtil, and children inserted later receive
 * the current Drawable.
 */
package com.nornetor.c.al.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.input.event.InputConsumer;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.ui.list.ItemPolicy;

public class ListenerEntity extends Entity implements ItemPolicy, InputConsumer, Observer {
	private final Vector3 startDelta = new Vector3();
	private final Vector3 endDelta = new Vector3();
	private Drawable drawable;
	
	public ListenerEntity (GameWorld parent, int tag) {
		super(parent, tag);
		// With the listener set to this, applyAlpha calls handleEvent with parent == this.
		setListener(this);
	}
	
	public ListenerEntity (ListenerEntity source) {
		super(source);
		setListener(this);
		drawable = source.drawable;
	}

	@Override
	public Object copy () {
		return new ListenerEntity(this);
	}
	
	@Override
	public void setParentNode (SceneNode node) {
		super.setParentNode(node);
		// Sets flag 1048576, which applyAlpha needs before a press can select this entity.
		setFlagged(node != null);
	}

	@Override
	public void handleEvent (PooledObject event, Entity parent) {
		// Events reaching this listener for another entity are ignored; ids 16, 32 and 128 act
		// only while selected (flag 2097152).
		if (parent == this) {
			switch (event.id) {
			case 16:
				if (hasFlag(2097152)) {
					event.setPayload(this);
					((PointerEvent)event).getTarget().cancel();
				}
				break;
			case 32:
				if (hasFlag(2097152)) {
					event.setPayload(this);
				}
				break;
			case 128:
				if (hasFlag(2097152)) {
					// -2 is passed on as the anchor to applyDelta.
					updateDelta(((PointerEvent)event).getTarget(), -2);
					event.setPayload(this);
				}
				break;
			case 256:
				PointerTrack target = ((PointerEvent)event).getTarget();
				// On id 256 from a different target than the one recorded at selection, the
				// Drawable is asked about the parent node's visibility.
				if (getLastRevision() != target.tagCode()) {
					if (drawable != null) {
						drawable.isVisible(getParentNode());
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	protected final void updateDelta (PointerTrack event, int focus) {
		// Both vectors are reused on every call, so each drag step overwrites them, and only the
		// end vector is applied.
		Vector3 start = startDelta;
		Vector3 end = endDelta;
		if (getOwnerRoot().handlePointer(event, start, end)) {
			applyDelta(event, focus, end);
		}
	}
	
	/**
	 * Like updateDelta, but the delta goes to resizeTarget for the given corner.
	 */
	protected final void resizeFor (PointerTrack event, int corner) {
		Vector3 start = startDelta;
		Vector3 end = endDelta;
		if (getOwnerRoot().handlePointer(event, start, end)) {
			resizeTarget(event, corner, end);
		}
	}
	
	/**
	 * Resizes the target by the drag; by default the drag is applied as with updateDelta.
	 */
	protected void resizeTarget (PointerTrack event, int corner, Vector3 drag) {
		applyDelta(event, corner, drag);
	}
	
	/**
	 * Places the corner handles on the given path; by default there are none.
	 */
	protected void layoutCorners (Box3 path) {
	}
	
	protected void applyDelta (PointerTrack event, int anchor, Vector3 delta) {
		SceneNode node = getParentNode();
		if (drawable != null) {
			drawable.update(node, delta);
		} else {
			// Without a Drawable the delta goes straight into component 1 of the node's paint.
			node.ensurePaint().setComponent(1, delta);
		}
		// The parent node must itself have a parent, which gets the redraw request.
		node.getParent().requestRedraw();
	}
	
	@Override
	public int getSize (SceneNode node, int event) {
		return 1;
	}

	@Override
	public boolean isSelectable (int event) {
		return true;
	}

	@Override
	public void startLoad (Drawable drawable) {
		this.drawable = drawable;
		ObjectArray result = new ObjectArray();
		// The gathered nodes are cast to Observer, and this entity is skipped because its own
		// drawable is already set.
		ChildUtil.gatherTargets(this, result);
		int count = result.size();
		for (int i = 0; i < count; i++) {
			SceneNode node = (SceneNode)result.get(i);
			if (node != this) {
				((Observer)node).startLoad(drawable);
			}
		}
	}

	public final Drawable getDrawable () {
		return drawable;
	}
	
	@Override
	public SceneNode insertChild (int index, SceneNode child) {
		// A child Observer receives the current Drawable, even when it is null, before it is
		// inserted.
		if (child instanceof Observer) { 
			((Observer)child).startLoad(drawable);
		}
		return super.insertChild(index, child);
	}
}
