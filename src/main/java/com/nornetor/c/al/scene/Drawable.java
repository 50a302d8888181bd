/*
 * Callbacks for drawing a scene node between two vectors, testing its visibility and moving it by
 * a delta; ListenerEntity calls update and isVisible.
 */
package com.nornetor.c.al.scene;

import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public interface Drawable {
	public void draw (SceneNode node, Vector3 from, Vector3 to, boolean mode);
	public boolean isVisible (SceneNode node);
	public void update (SceneNode node, Vector3 delta);
}
