/*
 * Abstract scene node base whose subclasses decide, through attachChild, where an attached child
 * node is stored.
 */
package com.nornetor.ui.list;
import com.nornetor.c.scene.SceneNode;

public abstract class ContainerWidget extends SceneNode {

	public ContainerWidget(WidgetFactory factory, int typeID, int flags) {
		super(factory, typeID, flags);
	}
	public abstract void attachChild (SceneNode node);
}
