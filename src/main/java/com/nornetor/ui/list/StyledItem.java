package com.nornetor.ui.list;

import com.nornetor.c.scene.SceneNode;

/**
 * The plain menu item (kind 508): shows the element its style gives (child 0) and takes the
 * style's text format and layout as its value model.
 */
public class StyledItem extends SelectableNode {

	public StyledItem(WidgetFactory factory, int kind, int logicalKind, StyleState style) {
		super(factory, kind, logicalKind);
		bind(style.fontFace, style.colorScheme);
	}

	/**
	 * The element the item shows.
	 */
	public void setElement(SceneNode element) {
		setChild(0, element);
	}

	public final SceneNode getElement() {
		return getChildSlot(0);
	}

	/**
	 * The target frame becomes the item's position.
	 */
	@Override
	protected void onSelect(int frameIndex) {
		setSelectedIndex(frameIndex);
	}
}
