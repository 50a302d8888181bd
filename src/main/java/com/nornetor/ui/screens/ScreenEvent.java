package com.nornetor.ui.screens;

/**
 * reset clears both references so a pooled event holds no screen or item.
 */
public class ScreenEvent extends com.nornetor.c.pool.PooledObject
{
	public ScreenBase screen;
	public ScreenItem item;
	/** Event type, the same value as id. */
	public int type;

	@Override
	public void reset() // PooledObject
	{
		super.reset();
		this.screen = null;
		this.item = null;
		this.type = 0;
	}
}
