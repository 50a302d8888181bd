/*
 * Accepts SceneNodes other than target that lack flag 524288 and, when target is set, are
 * compatible with it.
 */
package com.nornetor.c.scene;

import com.nornetor.core.util.Filter;

public class EntityFilter extends Filter 
{
	private SceneNode target;
	
	public EntityFilter()
	{
	}
	
	public boolean accepts(Object item)
	{
		if (!(item instanceof SceneNode) || (item == target))
		{
			return false;
		}
		SceneNode node = (SceneNode)item;
		return !node.hasFlag(524288) && (target == null || target.isCompatibleWith(node));
	}
}
