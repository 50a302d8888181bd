/*
 * A value view whose current frame index (getSize) moves over getCount() frames through a small
 * state machine. activate sets a state from the current one and then keeps applying
 * getPendingState until the node is no longer dirty or setState refuses. onStateChanged reacts to
 * each state: state 2 steps the frame by the pending displacement, and state 0 can reset it to 0.
 * After the state has settled, onSelect receives the target index, if one is set.
 */
package com.nornetor.ui.list;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.visit.Visitor;
import com.nornetor.core.ui.widget.WidgetElement;

public abstract class SelectableNode extends ValueView implements WidgetElement {
	
	private int mode = 2;
	private int target;
	private int pending;
	
	protected SelectableNode (GameWorld world, int kind, int flags) {
		super(world, kind, flags);
		// -1 means no target, so activate never calls onSelect.
		this.target = -1;
	}
	@Override
	protected void onStateChanged(int bitMask, int state) {
		super.onStateChanged(bitMask, state);
		// Frames change only when there is more than one.
		if (getCount() > 1) {
			if (state == 2) {
				int i = offsetIndex(pending);
				if  (i != -1) {setSize(i);}
				pending = 0;
			} else if (state == 0) {
				int i = findFirstIndex();
				if (i != -1) {setSize(i);}
			}
		}
		// Any non-zero state sets flag 4096 unless flag 512 is set.
		if ((state != 0) && (!hasFlag(512))) {
			addFlags(4096);
		}
	}
	/**
	 * A displacement of 0 always gives 1. With flag 8388608 the result is clamped: frame 3 of 4
	 * plus 2 gives clamp(5, 0, 3) = 3; otherwise it wraps within [0, count).
	 */
	protected int offsetIndex(int frameDisp) {
		int result = 1;
		if (frameDisp != 0) {
			if (hasFlag(8388608)) {
				result = MathUtil.clamp(getSize() + frameDisp, 0, getCount() - 1);
			} else {
				result = MathUtil.wrap(getSize() + frameDisp, 0, getCount());
			}
		}
		return result;
	}
	protected int findFirstIndex () {		
		return hasFlag(1048576) ? 0 : -1;
	}
	
	@Override
	protected int getPendingState() {
		int state;
		// The pending chain is 3 to 2, 2 to 4, and anything else to 0.
		switch (this.state) {
			case 2:
				state = 4;
				
				break;
			case 3:
				state = 2;
				break;
			default:
				state = 0;
		}
		return state;
	}
	
	protected abstract void onSelect (int frameIndex);
	
	protected void activate (int frameDisp) {
		// Flag 4194304 is set by setEnabled(false), so a disabled node ignores activation.
		if (!hasFlag(4194304)) {
			if ((state == 0) || (state == 4)) {
				pending = frameDisp;
				setState(3);
			} else if (state == 2) {
				setState(4);
			} else {
				// A node in state 3 passes through 2 before re-entering 3, so the pending
				// displacement is applied again with the new value.
				if (state == 3) {
					setState(2);
				}
				pending = frameDisp;
				setState(3);
			}
			// Stops when setState returns false, so a refused transition cannot loop forever.
			while (isDirty()) { 
				int nextState = getPendingState();
				if (!setState(nextState)) {
					break;
				}
			}
			if (target != -1) { onSelect(target); }
		} 
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setEnabled (boolean onOff) {
		setFlag(4194304, !onOff);
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public final int getTargetIndex() {
		return target;
	}
	public final void setSelectedIndex(int index) {
		setSize(index);
	}
	public final int getSelectedIndex() {
		return getSize();
	}
	public final void setDegrees(float degrees) {
		setFromFloat(degrees);
	}
	public final float getDegrees() {
		return getFloat();
	}
	/**
	 * Sets the value model that gives the item its text.
	 */
	public void setFormat(ValueFormat format) {
		startLoad(format);
	}
	public final void setText(ValueFormat format) {
		setFormat(format);
	}
	public final TextLayout getTextLayout() {
		return getRenderer();
	}
	public final Entity getArgsField() {
		return getColliderField();
	}
	public final void setListener(Visitor listener) {
		addListener(listener);
	}
	public final void setVisitor(Visitor listener) {
		addListener(listener);
	}
	public final void addVisitor(Visitor listener) {
		addListener(listener);
	}
}
