/*
 * A per-player entry on a screen. It holds a name, a property map of scores and flags, a lazily
 * built game value used for ranking, and an optional picture kept as a resource-bank handle.
 * refreshPicture requests the picture by its PICTURE_URI property on one call and loads it on a
 * later one. Loading queues a picture-loaded event through the screen's manager, and dispose
 * releases the handle.
 */
package com.nornetor.ui.screens;

import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.Disposable;
import com.nornetor.game.core.BaseItem;
import com.nornetor.property.PropertyHolder;
import com.nornetor.property.PropertyMap;

public class ScreenItem implements com.nornetor.tag.Named, Copyable, Disposable, PropertyHolder
{
	private ScreenBase screen;
	private final com.nornetor.property.PropertyMap properties;
	/**
	 * -1 means no picture resource has been requested.
	 */
	private int pictureHandle;
	private String name;
	private com.nornetor.graphics.sprite.ImageData picture;
	/**
	 * Built on demand by getCachedValue and cleared when the ranking score changes.
	 */
	private BaseItem cachedValue;

	public ScreenItem(ScreenBase screen, String name)
	{
		this.screen = screen;
		this.properties = new com.nornetor.property.PropertyMap(4);
		this.pictureHandle = -1;
		setName(name);
		initProperties(properties);
	}

	/**
	 * Copies the properties and cached value but shares the picture. The extra retain balances the
	 * release that each copy's dispose makes on the same entry.
	 */
	public ScreenItem(ScreenItem o) // Copyable
	{
		screen = o.screen;
		name = o.name;
		properties = (com.nornetor.property.PropertyMap) o.properties.copy();
		pictureHandle = o.pictureHandle;
		picture = o.picture;
		cachedValue = (BaseItem) com.nornetor.core.util.ObjectCopier.copyOf(o.cachedValue);
		if (screen != null && pictureHandle != -1)
			screen.getResources().getEntry(pictureHandle).retain();
	}

	@Override
	public Object copy() // Copyable
	{
		return new ScreenItem(this);
	}

	@Override
	public void dispose() // Disposable
	{
		if (pictureHandle != -1)
		{
			screen.getResources().releaseEntry(pictureHandle, true);
			pictureHandle = -1;
		}
		picture = null;
	}

	public final ScreenManager getManager()
	{
		return screen == null ? null : screen.getManager();
	}

	public final ScreenBase getScreen()
	{
		return screen;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public final String getTag() // Named
	{
		return name;
	}

	protected void initProperties(com.nornetor.property.PropertyMap properties)
	{
		properties.putBoolean("LOCAL", false);
	}

	@Override
	public final com.nornetor.property.PropertyMap getPropertyMap() // PropertyHolder
	{
		return properties;
	}

	public void setPicture(com.nornetor.graphics.sprite.ImageData picture)
	{
		this.picture = picture;
		if (picture != null)
		{
			ScreenManager manager = getManager();
			// event 4: picture loaded
			if (manager != null)
				manager.queueEvent(screen, this, 4);
		}
	}

	public final com.nornetor.graphics.sprite.ImageData loadPicture()
	{
		// Loading happens once: after a picture is set, later calls return it without queueing
		// another event, so listeners that call this on event 4 do not loop.
		if (picture == null && pictureHandle != -1)
			setPicture((com.nornetor.graphics.sprite.ImageData) screen.getResources().getEntryValue(pictureHandle));
		return picture;
	}

	public final boolean hasPicture()
	{
		return pictureHandle != -1;
	}

	/**
	 * For the screen's ranking key, event 1 leaves a local item's value untouched, and any other
	 * update drops the cached value so it is rebuilt. Example: the ranking key with event 0 on a
	 * local item clears the cache and stores the value.
	 */
	public void updateProperty(String key, int value, int eventId)
	{
		boolean shouldStore = true;
		if (key.equals(screen.getTag2()))
		{
			// local items keep their value for event type 1
			if (eventId == 1 && properties.getBoolean("LOCAL"))
				shouldStore = false;
			else
				setCachedValue(null);
		}

		if (shouldStore)
			properties.putInt(key, value);
	}

	/**
	 * Integer.MIN_VALUE marks a missing property.
	 */
	public int getIntProperty(String key)
	{
		return properties.getIntOrDefault(key, Integer.MIN_VALUE);
	}

	public final void setCachedValue(BaseItem value)
	{
		this.cachedValue = value;
	}

	/**
	 * Local items get a session value, others a level value built from their ranking score. With
	 * no tag or no player profile, the value stays null and is retried on the next call.
	 */
	public final BaseItem getCachedValue()
	{
		if (cachedValue == null && screen != null)
		{
			String tag = screen.getTag2();
			if (tag != null)
			{
				com.nornetor.game.core.GameManager world = getManager().getPlayerProfile();
				if (world != null)
				{
					int value = getIntProperty(tag);
					setCachedValue(properties.getBoolean("LOCAL") ? world.buildSession() : world.buildLevel(value));
				}
			}
		}
		return cachedValue;
	}

	/**
	 * Fills NAME_FIRST for local items, then advances the picture one step: it requests by
	 * PICTURE_URI when nothing was requested, and otherwise loads the requested resource. Items
	 * with no PICTURE_URI never get a picture.
	 */
	public void refreshPicture(int eventId)
	{
		String pictureKey;

		PropertyMap pm = getPropertyMap();
		if (pm.getString("NAME_FIRST") == null && pm.getBoolean("LOCAL") && screen != null)
		{
			String name = getManager().getDefaultName();
			if (name != null)
				pm.putValue("NAME_FIRST", (Object) name);
		}

		if (picture == null)
		{
			if (pictureHandle == -1)
			{
				pictureKey = getPropertyMap().getString("PICTURE_URI");
				if (pictureKey != null)
					pictureHandle = screen.getResources().requestResourceDefault(pictureKey, 2, 137);
			}
			else
				loadPicture();
		}
	}
}
