/*
 * Scene node that positions its content from two scrollers, row 0 for x and row 1 for y, plus
 * fixed offsets. A depth change, or a call to layoutWith, passes offset plus scroll position to
 * the abstract applyLayout. A pointer event with id 128 ends the scroll on both axes using the
 * current position, the position one step back and the velocity. displayMode comes from the flags
 * and decides whether createRow makes paged or free scrollers.
 */
package com.nornetor.ui.list;

import com.nornetor.scene.node.PagedScroller;
import com.nornetor.scene.node.Scroller;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;

public abstract class LayoutWidget  extends SceneNode {
	
	private float offsetX;
	private float offsetY;
	/**
	 * Three slots, but this class's code reads only 0 and 1; both must be set through setRow
	 * before a depth change, because layoutWith calls methods on them.
	 */
	private Scroller[] rows;
	private float weight;
	private int state4;
	/**
	 * 1 makes the rows page instead of scrolling freely.
	 */
	protected int displayMode;
	
	public LayoutWidget(WidgetFactory factory, int kind, int flags) {
		super(factory, kind, flags);
		// The variant is the display mode, e.g. 502/1 pages.
		displayMode = flags;
		rows = new Scroller[3];
		state4 = 0;
		// The factory's combined scale, times 1000.
		weight = factory.getCombinedScale() * 1000;
		getCollider().setDefaultFilter(7152);
		
	}
	
	@Override
	protected void onDepthChanged (int z) {
		super.onDepthChanged(z);
		Box3 path = getPath();
		layoutWith(path, false);
	}
	protected void setOffsetX (float value) {
		offsetX = value;
	}
	protected void setOffsetY (float value) {
		offsetY = value;
	}
	protected void layoutWith (Box3 path, boolean isValid) {
		Scroller row0 = getRow(0);
		Scroller row1 = getRow(1);
		// With isValid false, as onDepthChanged passes, layout runs only while at least one row
		// can scroll. Example: offsetX 10 and a row 0 position of -40 give x = -30.
		if (isValid || row0.isScrollable() || row1.isScrollable()) {
			float x = offsetX + row0.getPosition();
			float y = offsetY + row1.getPosition();
			applyLayout(path, x, y);
		}
	}
	protected abstract void applyLayout (Box3 path, float x, float y);
	@Override
	public void handleEvent(PooledObject event) {
		if (event.id == 128) {
			PointerEvent pEvent = (PointerEvent)event;
			PointerTrack touch = pEvent.getTarget();
			for (int i = 0; i < 2; i++) {
				Scroller poller = getRow(i);
				if (i == 0) {
					poller.onScrollEnd(touch.getX(), touch.getPastX(1), touch.getVelocity(i));	
				} else {
					poller.onScrollEnd(touch.getY(), touch.getPastY(1), touch.getVelocity(i));
				}
			}
			
		}
		// Every event, not only id 128, gets this node as payload, and state4 records its id.
		event.setPayload(this);
		state4 = event.id;
	}
	protected Scroller createRow() {
		return (displayMode == 1) ? new PagedScroller() : new Scroller();
	}
	protected final void setScroller (int axis, Scroller poller) {
		setRow(axis, poller);
	}
	protected void setRow (int axis, Scroller poller) {
		rows[axis] = poller;
	}
	public final Scroller getRow(int axis) {
		return rows[axis];
	}
	/**
	 * The shape of this node is computed by computeBounds, and a new shape is laid out by
	 * applyLayout.
	 */
	@Override
	protected Box3 computeShape(Box3 proposed, Box3 buffer) {
		return computeBounds(proposed, buffer);
	}
	protected Box3 computeBounds(Box3 space, Box3 target) {
		return super.computeShape(space, target);
	}
	@Override
	protected void onShapeChanged(Box3 adjusted) {
		super.onShapeChanged(adjusted);
		applyLayout(adjusted);
	}
	protected void applyLayout(Box3 bounds) {
	}
	protected abstract void offsetFirstChild(Box3 bounds, float offsetX, float offsetY);
	public abstract boolean setContent(SceneNode item);
	public abstract SceneNode getContent();
	public abstract boolean isReady(SceneNode node);
	public abstract SceneNode buildChild();
	public final float getWeight () {
		return weight;
	}
}
