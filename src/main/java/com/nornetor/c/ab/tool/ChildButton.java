package com.nornetor.c.ab.tool;

import com.nornetor.c.lookup.CellVisitor;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * A button pushed on a tool's item stack; it keeps the item below it that handles its cells.
 */
public class ChildButton extends SceneNode {
	private CellVisitor parentVisitor;

	public ChildButton(GameWorld world, int column, int row) {
		super(world, column, row);
	}

	public void setParentVisitor(CellVisitor parent) {
		parentVisitor = parent;
	}
}
