/*
 * Abstract base for widgets that a WidgetFactory creates as scene nodes of kind 504.
 */
package com.nornetor.ui.list;
import com.nornetor.c.scene.SceneNode;

public abstract class BaseWidget extends SceneNode {

	protected BaseWidget(WidgetFactory factory, int flags) {		
		super(factory, 504, flags);
	}
}
