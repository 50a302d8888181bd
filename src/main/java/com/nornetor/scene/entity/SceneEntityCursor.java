/*
 * Lets TreeWalker move through a SceneEntity tree: seek steps down to a child by index, next
 * climbs to the parent, and count reports the number of children.
 */
package com.nornetor.scene.entity;

import com.nornetor.c.iter.CursorBase;

/**
 * Cursor that walks a tree of SceneEntity
 */
public class SceneEntityCursor extends CursorBase
{
	private SceneEntity entity;

	public final void setValue(Object value)
	{
		super.setValue(value);
		// Keeps a typed copy of the current node, so the moves need no cast.
		this.entity = (SceneEntity) value;
	}
	
	public final void next()
	{
		// At a root this moves to null.
		setValue(entity.getParent());
	}
	
	public final int count()
	{
		return entity.getChildCount();
	}
	
	public final void seek(int which)
	{
		setValue(entity.getChild(which));
	}
}
