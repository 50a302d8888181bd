/*
 * Scene node of kind 512 whose collider is given a fixed filter mode and default filter. drawItem
 * renders an actor's touch handler through this node's collider field into the layout view of the
 * actor's world. Events are ignored. fitBounds copies the bounds and sets minZ to bounds.getZ().
 */
package com.nornetor.ui.list;

import com.nornetor.scene.node.LayoutView;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.TouchHandler;

public class SpritePanel extends SceneNode {

	public SpritePanel (WidgetFactory factory) {
		super(factory, 512);
		setFlagsMasked(2, 260);
		Entity collider = getCollider();
		collider.setFilterMode(-2147483647);
		collider.setDefaultFilter(7167);
	}
	protected void paintItem (LayoutView view, ActorEntity actor) {
		// The actor's collider field must be a TouchHandler, or the cast throws.
		TouchHandler handler = (TouchHandler)actor.getColliderField();
		
			getColliderField().render(view, handler);
		
	
	}
	public void drawItem(ActorEntity actor) {
		LayoutView view = actor.getWorld().getLayoutView();
		paintItem(view, actor);
	}
	@Override
	public void handleEvent(PooledObject event) {
	}
	@Override
	protected Box3 fitBounds(Box3 bounds, Box3 dest) {
		dest.set(bounds);
		dest.minZ = bounds.getZ();
	
		return dest;
	}
}
