/*
 * Scene node of kind 506 that builds list items through the factory and keeps them both as
 * children and in a SelectionGroup. Items are created from a name key or an index, bound with the
 * current style, and then passed to visit. visit appends each item to both lists in the same
 * order, so a child index equals its view index. removeAt and onChildRemoved rely on this and
 * remove from both lists.
 */
package com.nornetor.ui.list;

import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SelectionGroup;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.TextFormat;

public abstract class ItemWidget extends SceneNode implements EntityVisitor {

	private TextLayout style;
	protected final SelectionGroup view;
	private int level;
	private float scale;

	protected ItemWidget(WidgetFactory factory, int flags, int listType, int maxRow, float blankVal) {
		super(factory, 506, flags);
		level = maxRow;
		scale = blankVal;
		initChildren(0, 8, 8);
		// The group's kind is the listType, which visit checks to decide whether items get the 1
		// << 20 flag.
		this.view = new SelectionGroup(listType, 8, 8);
				
	}
	protected final WidgetFactory getView() {
		return ((WidgetFactory)getRoot());
	}
	public final int getLevel () {
		return level;
	}
	public final float getScale() {
		return scale;
	}
	public SceneNode findByName (String  textID) {
		TextFormat spec = getView().createNamedKey(textID);
		// The style set by setStyle is passed as it is, including null when none was set.
		return getView().createItemWithBinding(0, spec, style);
	}
	public SceneNode createByIndex (int sceneID) {
		IntFormat spec = getView().createIndexSpec(sceneID);
		return getView().createItemWithBinding(0, spec, style);
	}
	@Override
	public void visit(SceneNode node) {
		addChild(node);
		view.add(node);
		int listType = view.getKind();
		// Only for list kinds 1 and 2: the flag is 1048576, which SelectableNode.findFirstIndex
		// checks, so such items return to frame 0 when their state drops to 0.
		if  (node instanceof SelectableNode && ((listType == 2 )|| (listType == 1))) {
			node.addFlags(1 << 20);
		}
		requestRedraw();
	}
	public final SceneNode  createAndAdd (int sceneKey) {
		SceneNode node = createByIndex(sceneKey);
		visit(node);
		return node;
	}
	public final SceneNode createNamed (String key) {
		SceneNode node = findByName(key);
		visit(node);
		return node;
	}	
	public void removeAt(int i) {
		removeChildAt(i);
		view.removeAt(i);
	}
	@Override
	public void onChildRemoved(SceneNode child) {	
		// Children not found (-1) are ignored, so a child is never removed twice.
		int i = indexOfChild(child);
		if (i != -1) { removeAt(i); }
	}
	@Override
	public final int getChildCountValue () {
		return getChildCount();
	}
	@Override
	public final SceneNode getChildNode (int i) {
		return getChildSlot(i);
	}
	public final SceneNode findDescendant (int id) {
		return NodeUtils.findDescendantById(this, id, false);
	}
	public final SceneNode getItem(int id) {
		return findDescendant(id);
	}
	public final SceneNode findView(int id) {
		return createAndAdd(id);
	}
	public final SceneNode getChildById(int id) {
		return findDescendant(id);
	}
	public final SceneNode addItem(int sceneKey) {
		return createAndAdd(sceneKey);
	}
	public final SceneNode addTextItem(String key) {
		return createNamed(key);
	}
	protected final void setView(TextLayout style) {
		setStyle(style);
	}
	protected void setStyle(TextLayout style) {
		this.style = style;
	}
	public final TextLayout getStyleRef() {
		return style;
	}
}
