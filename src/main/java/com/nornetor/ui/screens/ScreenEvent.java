package com.nornetor.ui.screens;

/**
 * reset clears both references so a pooled event holds no screen or item.
 */
public class ScreenEvent extends com.nornetor.c.pool.PooledObject
{
	public ScreenBase screen;
	public ScreenItem item;

	@Override
	public void reset() // PooledObject
	{
		super.reset();
		this.screen = null;
		this.item = null;
	}
}
