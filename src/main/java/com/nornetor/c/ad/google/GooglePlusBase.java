/*
 * Abstract screen base registered as GOOGLE that adds its title plus sign-in and settings button
 * defaults, and gives no fallback or resolved URL for any link.
 */
package com.nornetor.c.ad.google;

import com.nornetor.engine.GameEngine;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenBase;

public abstract class GooglePlusBase extends ScreenBase
{
	public GooglePlusBase(GameEngine engine)
	{
		super(engine, "GOOGLE");
	}
	
	@Override
	protected void initDefaults(PropertyMap defaults)
	{
		super.initDefaults(defaults);
		
		defaults.putInt("TEXTID_TITLE", 1935894383);
		defaults.putInt("BUTTON_SUBTYPE_SIGNIN", 59);
		defaults.putInt("BUTTON_SUBTYPE_SETTINGS", 60);
	}
	
	@Override
	protected String fallbackUrl(String fullUrl)
	{
		return null;
	}
	
	@Override
	protected String resolveUrl(String fullUrl)
	{
		return null;
	}
}
