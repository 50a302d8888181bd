package com.nornetor.c.n.anim;

import com.nornetor.scene.node.SceneContainer;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ValueView;

/**
 * Node that holds its own copy of the target of the attached curve.
 */
public class AnimTargetNode extends AnimNodeBase {
	private float speed;

	public AnimTargetNode(SceneContainer context, int numFrames, int clockRate) {
		// numFrames goes to stateCount and clockRate to the type argument.
		super(context, numFrames, clockRate, 0);
		
		setFlagBits(2, 128);
		setFlag(1, false);
	}
	
	
	@Override
	public void attachTo(AnimKeyframes node, int index) {
		// Each node keeps its own copy of the curve's target; a null node clears slot 0.
		SceneNode r = (node != null) ? (SceneNode) ((AnimTargetCurve) node).getTarget().copy() : null;		 
		setSlot(0, r); 
		super.attachTo(node, index);
	} 
	
	@Override public int lookup(int frame) {
		int rate = updateState(frame); 
		// Slot 0 must already hold a node from attachTo; the speed is truncated, e.g. 2.9 becomes
		// 2.
		((ValueView) getChildSlot(0)).setValue((int) speed);
		
		state = rate;
		return rate;
	}
	
	
	/** 
	 * Takes the speed value (type 11) if the base class doesn't handle the type.
	 */
	@Override
	public boolean readFloats(int type, float[] out) {
		
		boolean found = super.readFloats(type, out);

		if (!found) {
			switch (type) {
				
			case 11:
				// Only the first value of a type 11 row is used.
				speed = out[0];
				found = true;
				break;
			} 
		}

		return found;
	}
}
