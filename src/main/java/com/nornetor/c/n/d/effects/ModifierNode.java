/*
 * Actor entity that can hold a StateNode whose limit and controller tighten the superclass checks,
 * while acquire and release count into depth. The copy constructor shares the StateNode and remaps
 * the parent camera, and setParentEntity sends every parent change through ActorUtil.attach.
 */
package com.nornetor.c.n.d.effects;

import com.nornetor.core.actor.Actor;
import com.nornetor.core.actor.ActorUtil;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.SortedGroup;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;

public class ModifierNode extends ActorEntity implements Actor {
	
	private int depth;
	
	private StateNode child;

	public ModifierNode(RenderContext engine) {
		super(engine, 420, 0);
		setFlag(1, false);
		setChildSlot(0, (SortedGroup) engine.getComponent(13));
	}
	
	protected ModifierNode(ModifierNode copy) {
		super(copy);
		child = copy.child;
		PerspectiveCamera copyPersp = (PerspectiveCamera) getParentEntity();
		// A parent present after super(copy) is resolved against the source node, then against
		// this one, to find the matching camera; with no parent the result stays null.
		PerspectiveCamera copyPersp2 = copyPersp == null ? null : (PerspectiveCamera) NodeUtils.resolveChild(this, NodeUtils.resolveChild(copy, copyPersp, 402, -2), 402, -2);
		setParentEntity(copyPersp2);
	}
	
	@Override
	public Object copy() { return new ModifierNode(this); }
	
	@Override
	public void setParentEntity(SceneNode value) { super.setParentEntity((PerspectiveCamera) ActorUtil.attach(this, value, getParentEntity())); }
	
	@Override
	protected int computeLimit(int mask) {
		int result = super.computeLimit(mask);
		int childLimit;
		if (child != null) {
			childLimit = child.limitFor(mask);
			// The smaller limit wins: a superclass limit of 50 and a child limit of 30 give 30.
			if (childLimit < result) {
				result = childLimit;
			}
		}
		return result;
	}

	@Override
	protected boolean hasControllerAttached() {
		return super.hasControllerAttached() || (child != null && child.getController() != null);
	}
	
	@Override
	public final void acquire(Object reference) {
		depth++;
	}

	@Override
	public final void release(Object reference) {
		depth--;
	}

}
