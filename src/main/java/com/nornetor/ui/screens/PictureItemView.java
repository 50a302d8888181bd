/*
 * Scene entity that shows one item's picture. It registers with the item's screen manager when
 * built and unregisters on dispose. When a picture-loaded event (4) arrives for its item, it loads
 * the picture and hands it to onPictureLoaded. An item without a screen never registers it, so it
 * gets no events.
 */
package com.nornetor.ui.screens;

public abstract class PictureItemView extends com.nornetor.c.scene.SwappableEntity implements ScreenEventListener
{
	private final ScreenItem item;

	public PictureItemView(com.nornetor.c.scene.GameWorld gw, int firstId, int flags, ScreenItem item)
	{
		super(gw, firstId, flags);
		this.item = item;
		ScreenBase screen = this.item.getScreen();
		if (screen != null)
			screen.getManager().addEventListener(this);
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		if (item.getScreen() != null)
			item.getScreen().getManager().removeEventListener(this);
	}

	protected final ScreenItem getItem()
	{
		return item;
	}

	@Override
	public void onScreenEvent(ScreenEvent event)
	{
		// event 4: picture loaded
		if (event.item == item && event.id == 4)
			onPictureLoaded(item.loadPicture());
	}

	protected abstract void onPictureLoaded(com.nornetor.graphics.sprite.ImageData picture);
}
