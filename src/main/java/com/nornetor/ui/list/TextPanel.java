/*
 * Scene node of kind 512 whose collider is set up as SpritePanel's is. Each event is handed to the
 * recycler when one is set. fitBounds sets minZ to the point three quarters along the bounds' z
 * range, as lerpZ(0.75f) gives.
 */
package com.nornetor.ui.list;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.pool.Recycler;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.al.scene.Entity;

public class TextPanel extends SceneNode {
	private Recycler recycler;

	public TextPanel (WidgetFactory factory) {
		super(factory, 512);
		setFlagsMasked(2, 260);
		Entity collider = getCollider();
		collider.setFilterMode(-2147483647);
		collider.setDefaultFilter(7167);
	}
	@Override
	public void handleEvent(PooledObject event) {
		if (recycler != null) {
			recycler.recycle(event);
		}
	}
	@Override
	protected Box3 fitBounds(Box3 bounds, Box3 dest) {
		dest.set(bounds);
		dest.minZ = bounds.lerpZ(0.75f);
		return dest;
	}
}
