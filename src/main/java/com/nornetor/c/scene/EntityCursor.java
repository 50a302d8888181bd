/*
 * A cursor over the SceneNode tree: setValue keeps a typed copy of the current item, next moves to
 * its parent, and count and seek address its children by position.
 */
package com.nornetor.c.scene;

import com.nornetor.c.iter.CursorBase;

public class EntityCursor extends CursorBase
{
	private SceneNode entity;
	
	public EntityCursor()
	{
	}
	
	
	public final void setValue(Object item)
	{
		super.setValue(item);
		entity = (SceneNode)item;
	}
	
	public final void next()
	{
		setValue(entity.parent);
	}
	
	public final int count()
	{
		return entity.getChildCount(); 
	}
	
	public final void seek(int position)
	{
		Object child = entity.childAt(position);
		setValue(child);  
	}
}
