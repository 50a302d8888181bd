/*
 * Screen registered as TWITTER that adds its title, home text and home button defaults and
 * rewrites links. Cloud sync, leaderboard and achievement hooks report that nothing was done.
 */
package com.nornetor.c.ad.twitter;

import com.nornetor.core.url.UrlUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenBase;

public class TwitterService extends ScreenBase
{
	public TwitterService(GameEngine engine)
	{
		super(engine, "TWITTER");
	}
	
	@Override
	protected void initDefaults(PropertyMap defaults)
	{
		super.initDefaults(defaults);
		
		defaults.putInt("TEXTID_TITLE", 1935897719);
		defaults.putInt("TEXTID_URI_HOME", 1953982576);
		defaults.putInt("TEXTID_HOME", 1953982063);
		defaults.putInt("BUTTON_SUBTYPE_HOME", 58);
	}
	
	@Override
	protected final String fallbackUrl(String fullUrl)
	{
		int idx = fullUrl.indexOf("www");
		if (idx == -1) {
			return null; }
		return fullUrl.substring(0, idx) + "mobile" + fullUrl.substring(idx + "www".length());
	}
	
	@Override
	protected final String resolveUrl(String fullUrl)
	{
		String result = null;
		// Skips "twitter.com" and the one character after it, then uses the rest as the screen
		// name, e.g. ".../twitter.com/abc" gives screen_name=abc; returns null if the domain is
		// absent or nothing follows it.
		int idx = fullUrl.indexOf("twitter.com");
		if (idx != -1) {
			idx += "twitter.com".length() + 1;
			if (idx < fullUrl.length()) {
				result = UrlUtil.resolve("twitter", "user?screen_name=" + fullUrl.substring(idx)); }
			}
		return result;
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
