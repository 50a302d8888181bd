package com.nornetor.ui.list;
import com.nornetor.c.scene.SceneNode;

/**
 * Lets a list ask about each item's size and whether a position can take selection.
 */
public interface ItemPolicy {
	/**
	 * Return the size of an item
	 */
	public int getSize(SceneNode item, int index);
	/**
	 * @return Can this position be selected?
	 */
	public boolean isSelectable(int position);
}
