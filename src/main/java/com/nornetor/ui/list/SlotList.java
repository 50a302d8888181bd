/*
 * Scene node of kind 509 that lists SelectableNode children without duplicates. Every add variant
 * goes through setCollider, and every remove variant goes through removeNode. Its shape is
 * computed through measure, and a new shape is passed to layout, both overridable hooks. It also
 * stores bounds, an opacity and the flags4 value, which is read and written with getFlags2 and
 * setFlags2.
 */
package com.nornetor.ui.list;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.ui.widget.WidgetElement;

public class SlotList extends SceneNode {

	protected float minX;
	protected float minY;
	protected float width;
	protected float height;
	private float opacity;
	
	private int flags4 = 17;
	
	public SlotList (WidgetFactory factory) {
		super(factory, 509);
		initChildren(2, 2, 2);
		addFlags(16);
	}
	public boolean setCollider(SelectableNode collider) {
		boolean attached;
		// A node already among the children is not added again, and false is returned, so addAll
		// skips duplicates.
		if(indexOfChild(collider) == -1){
		addChild(collider);
		attached = true;
		} else {
			attached = false;
		}
		
		return attached;
	}
	public final boolean addNode(SelectableNode node) {
		return setCollider(node);
	}
	/**
	 * The shape of the list is measured by measure, and a new shape is laid out by layout.
	 */
	@Override
	protected Box3 computeShape(Box3 proposed, Box3 buffer) {
		return measure(proposed, buffer);
	}
	protected Box3 measure(Box3 child, Box3 results) {
		return super.computeShape(child, results);
	}
	@Override
	protected void onShapeChanged(Box3 adjusted) {
		super.onShapeChanged(adjusted);
		layout(adjusted);
	}
	protected void layout(Box3 results) {
	}
	protected final ObjectArray getItems() {
		return getChildList();
	}
	/**
	 * Widget elements are selectable nodes.
	 */
	public final boolean addNode(WidgetElement node) {
		// A WidgetElement that is not a SelectableNode makes this cast throw ClassCastException.
		return setCollider((SelectableNode)node);
	}
	public final void removeNode(WidgetElement node) {
		removeNode((SelectableNode)node);
	}
	public final boolean add(SelectableNode node) {
		return setCollider(node);
	}
	public final void remove(SelectableNode node) {
		removeNode(node);
	}
	public final boolean contains(SceneNode node) {
		return indexOfChild(node) != -1;
	}
	public final void addAll(ObjectArray nodes) {
		int nNodes = nodes.size();
		for (int i = 0; i < nNodes; i++) {
			SelectableNode node = (SelectableNode)nodes.get(i);
			setCollider(node);
		}
	}
	public void removeNode(SelectableNode node) {
		int i = indexOfChild(node);
		// Nodes that are not children are left alone.
		if (i != -1) {
			removeChild(node);
		}
	}
	public final void removeAll(ObjectArray nodes) {
		int nNodes = nodes.size();
		for (int i = 0; i < nNodes; i++) {
			SelectableNode node = (SelectableNode)nodes.get(i);
			removeNode(node);
		}
	}
	/**
	 * Returns the number of children, which is also the index the next added node takes.
	 */
	public final int getIndex() {
		return getChildCount();
	}
	public void setFlags2(int flags) {
		flags4 = flags;
	}
	public final int getFlags2() {
		return flags4;
	}
	public void setBounds (float x, float y, float w, float h) {
		minX = x;
		minY = y;
		width = w;
		height = h;
	}
	public void setOpacity (float value) {
		opacity = value;
	}
	public final float getOpacity () {
		return opacity;
	}
}
