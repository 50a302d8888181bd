/*
 * A sink that calls onAttach on each SceneNode item, ignores other items and always returns 0.
 */
package com.nornetor.c.scene;

import com.nornetor.core.util.AbstractSink;

class EntityDisposer extends AbstractSink 
{
	public EntityDisposer()
	{
	}
	
	public int process(Object item)
	{
		if (item instanceof SceneNode)
		{
			((SceneNode)item).onAttach();
		}
		return 0;
	}
}
