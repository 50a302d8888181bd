package com.nornetor.scene.node;
import com.nornetor.c.scene.SceneNode;

/**
 * Implemented by items shown through a scene node.
 */
public interface Displayable {

	public boolean isVisible();
	
	/**
	 * @return the scene node that represents this item
	 */
	public SceneNode getElement();
}
