package com.nornetor.core.ui.widget;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.SelectableNode;

/**
 * A panel of buttons, one of which answers to the confirm key.
 */
public class ButtonPanel extends SceneNode {
	private SelectableNode defaultButton;

	public ButtonPanel(GameWorld world, int column, int row) {
		super(world, column, row);
	}

	public void setDefaultButton(SelectableNode button) {
		defaultButton = button;
	}

	public final SelectableNode getDefaultButton() {
		return defaultButton;
	}
}
