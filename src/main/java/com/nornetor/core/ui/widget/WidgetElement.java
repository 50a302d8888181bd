package com.nornetor.core.ui.widget;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.ui.list.SelectableNode;

/**
 * A selectable element of the editing widgets.
 */
public abstract class WidgetElement extends SelectableNode {
	protected WidgetElement(GameWorld world, int kind, int flags) {
		super(world, kind, flags);
	}
}
