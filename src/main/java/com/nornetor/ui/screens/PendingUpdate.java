/*
 * Carries one item update (key, names, URI, picture); finish hands it to its ScreenManager, which
 * disposes it and so releases the picture.
 */
package com.nornetor.ui.screens;

public class PendingUpdate implements com.nornetor.core.util.Disposable, com.nornetor.core.util.Finishable
{
	public String key;
	public String itemName;
	public String itemUri;
	public com.nornetor.graphics.sprite.ImageData picture;
	private final ScreenManager manager;

	public PendingUpdate(ScreenManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void dispose() // Disposable
	{
		if (picture != null)
			picture.dispose();
	}

	@Override
	public void finish() // Finishable
	{
		manager.runTask(this);
	}
}
