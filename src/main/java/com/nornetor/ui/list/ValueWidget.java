/*
 * Abstract node that keeps one float value; every setter stores the value and then passes it to
 * the abstract setValue. Attaching a child runs visit and then refreshValue. Through EntityVisitor
 * it reports no children and ignores child removals.
 */
package com.nornetor.ui.list;

import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

public abstract class ValueWidget extends SceneNode implements EntityVisitor  {
	
	private float value;
	
	public ValueWidget (GameWorld world, int kind, int flags) {
		super(world, kind, flags);
	}
	public void attachValue (SceneNode user) {
		// The child is visited before the refresh, so refreshValue sees it.
		visit(user);
		refreshValue();
	}
	public void setValueFromStyle (int property, TextLayout style) {
		// The value is the style's line height for the given property.
		float value = style.getLinesHeight(property);
		this.value = value;
		setValue(value);
	}
	public abstract void setValue (float value);
	public final void setOffset (float value) {
		this.value = value;
		setValue(value);
	}
	public void setSpacing (float value) {
		this.value = value;
		setValue(value);
	}
	public final void setFromFloat (float value) {
		this.value = value;
		setValue(value);
	}
	public final void addNode (SceneNode child) {
		attachValue(child);
	}
	public void attachChild (SceneNode child) {
		attachValue(child);
	}
	public final WidgetFactory getFactory () {
		return (WidgetFactory)getRoot();
	}
	
	public abstract void refreshValue();
	/**
	 * Starts a new entry that the next attached values go into.
	 */
	public abstract void advance();
	public abstract void appendItem(SceneNode item);
	@Override
	public abstract void visit (SceneNode child);
	@Override
	public void onChildRemoved(SceneNode child) {
		
	}
	@Override
	public int getChildCountValue () {
		return 0;
	}
	@Override
	public SceneNode getChildNode (int i) {
		return null;
	}
	public final float getValue () {
		return value;
	}
}
