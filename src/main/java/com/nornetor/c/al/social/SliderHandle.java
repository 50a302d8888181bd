/*
 * Positions a scroll handle on one axis of a Scroller: the child in slot 1 is sized along that
 * axis in proportion to the visible length and shifted by the scroll position. updateMetrics
 * caches lengths taken from the range, and applyLayout and applyOffset then use them.
 * onDepthChanged updates the range and switches between states 2 and 4 as the range is checked or
 * not. setRange must be called before any depth change or layout, since both read the range.
 */
package com.nornetor.c.al.social;

import com.nornetor.scene.node.Scroller;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.WidgetFactory;

public class SliderHandle extends SwappableEntity {

	private final static Vector3 scratchRect = new Vector3();

	private Scroller range;
	private float lastLength, lastSize, lastOffset;
	private int axis;

	public SliderHandle(WidgetFactory factory) {
		super(factory, 500, 0);

		orFlags(2, 32);

		setFlag(2, true);
		setChildAt(1, (SceneNode) factory.lookupNode(501));
	}

	public final void setRange(Scroller range) {
		this.range = range;
	}

	public final Scroller getRange() {
		return range;
	}

	public void setAxis(int axis) {
		this.axis = axis;
	}

	@Override
	protected void onStateChanged(int width, int height) {
		super.onStateChanged(width, height);
		// The second argument is the new state, and it is copied onto the child in slot 1.
		getChildSlot(1).setState(height);
	}

	@Override
	protected int getPendingState() {
		int state = this.state;
		// Always returns 0.
		return 0;
	}
	
	@Override
	protected void applyLayout(Box3 bounds) {
		updateMetrics(bounds.getSize(axis));

		Box3 path = Box3.obtain();
		path.set(bounds);
		
		float inputLength = bounds.getSize(axis);
		// With a range span of 300 and an axis length of 100, lastLength is 200 and the child
		// length is 100*100/200 = 50; a position 100 past min makes applyOffset give 100*100/200 =
		// 50, so the handle ends at 100.
		float outputLength = lastSize * inputLength / lastLength;
		path.setMinAxis(axis, 0);
		path.setMaxAxis(axis, outputLength);
		getChildSlot(1).addPath(path);
		
		Box3.recycle();
		applyOffset(inputLength);
	}
	
	@Override
	protected void onDepthChanged(int depth) {
		super.onDepthChanged(depth);

		Scroller range = this.range;
		range.update(depth);

		if (range.isChecked()) {
			// Entering state 2 also refreshes the metrics and offset from the current path.
			if (state != 2) {
				setState(2);
			}

			updateMetrics(getPath().getSize(axis));
			applyOffset(getPath().getSize(axis));
		} else if (state == 2) {
			setState(4);
		}
	}

	private void updateMetrics(float inputLength) {
		float pos = range.getPosition();
		float min = range.getMinPos();
		lastLength = Math.abs(range.getMaxPos() - min - inputLength);
		lastSize = inputLength;
		lastOffset = Math.abs(pos - min);
	}
	
	private void applyOffset(float inputCapacity) {
		SceneNode child = getChildSlot(1);
		float offset = lastOffset * inputCapacity / lastLength;

		child.ensurePaint().setAxis(axis, offset);
	}
	
	final float getHandleSize() {
		return 5;
	}
}
