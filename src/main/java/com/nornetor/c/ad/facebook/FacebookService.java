/*
 * Screen registered as FACEBOOK that adds its title, home text and home button defaults and
 * rewrites web links into mobile or app form. The cloud sync, leaderboard and achievement hooks
 * all report that nothing was done.
 */
package com.nornetor.c.ad.facebook;

import com.nornetor.core.url.UrlUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenBase;

public class FacebookService extends ScreenBase
{
	public FacebookService(GameEngine engine)
	{
		super(engine, "FACEBOOK");
	}
	
	@Override
	protected void initDefaults(PropertyMap defaults)
	{
		super.initDefaults(defaults);
		
		defaults.putInt("TEXTID_TITLE", 1935894113);
		defaults.putInt("TEXTID_URI_HOME", 1717725296);
		defaults.putInt("TEXTID_HOME", 1717726313);
		defaults.putInt("BUTTON_SUBTYPE_HOME", 56);
	}
	
	@Override
	protected String fallbackUrl(String fullUrl)
	{
		int idx = fullUrl.indexOf("www");
		if (idx == -1) {
			return null; }
		return fullUrl.substring(0, idx) + "m" + fullUrl.substring(idx + "www".length());
	}
	
	@Override
	protected String resolveUrl(String fullUrl)
	{
		// Passes the text after the last slash as "profile/<segment>" to UrlUtil.resolve with
		// "fb"; returns null when there is no slash.
		int idx = fullUrl.lastIndexOf('/');
		if (idx == -1) {
			return null; }
		return UrlUtil.resolve("fb", "profile/" + fullUrl.substring(idx + 1));
	}

	@Override
	protected boolean syncCloud()
	{
		return false;
	}
	
	@Override
	protected boolean submitLeaderboardScore(LevelLabel pLevel, String achId, int value)
	{
		return false;
	}
	
	@Override
	protected boolean flushAchievements()
	{
		return false;
	}
	
	@Override
	protected int submitAchievement(Modifier modifier, String achId, int delta, int finalValue)
	{
		return 0;
	}
}
