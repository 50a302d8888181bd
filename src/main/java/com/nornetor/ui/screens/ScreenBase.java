/*
 * Base for an online-service screen that holds per-player items, a property map of feature
 * switches and button subtypes, and a four-value state. Subclasses supply the service calls: cloud
 * sync, achievement and leaderboard submission, and URL resolution. This class decides when to
 * make them, mostly only while the state is active. State changes and resets are queued as events
 * on the engine's ScreenManager. dispatchEvent either refreshes item pictures or, when idle, frees
 * the items.
 */
package com.nornetor.ui.screens;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.core.util.Disposable;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.LevelListener2;
import com.nornetor.game.core.ModifierListener;
import com.nornetor.property.PropertyHolder;
import com.nornetor.tag.Named;
import com.nornetor.tag.TagSearch;
import com.nornetor.ui.list.SelectableNode;

public abstract class ScreenBase extends BitFlags
implements DataSink, Refreshable, ModifierListener, LevelListener2, Named, Disposable, PropertyHolder
{
	/**
	 * Returned by getTag, so ScreenManager.findScreen looks screens up by this value.
	 */
	private String title;
	private String selectedKey;
	/**
	 * Property key naming the score that items are ranked by. While it is null, filterItems
	 * collects nothing and items build no cached value.
	 */
	private String tag;
	// 0 idle, 1 starting, 2 active, 3 finishing
	private int state;
	private Listener listener;
	private final GameEngine context;
	private com.nornetor.property.PropertyMap properties;
	/**
	 * Items found by name; selectKey adds them and destroyItems removes and disposes them.
	 */
	private com.nornetor.array.ObjectArray items;

	public ScreenBase(GameEngine context, String title)
	{
		state = 0;
		items = new com.nornetor.array.ObjectArray(0, 32);
		this.context = context;
		setTitle(title);
		properties = new com.nornetor.property.PropertyMap(16);
		// Runs from the constructor, before any subclass field initializers, so an override still
		// sees its own fields at their defaults.
		initDefaults(properties);
	}

	@Override
	public void dispose() // Disposable
	{
		// Disposes every item, which releases their picture resources.
		destroyItems();
	}

	protected void initDefaults(com.nornetor.property.PropertyMap properties)
	{
		// A button subtype of -1 means that button is absent. Both text ids start at the value
		// that getHomeUri treats as unset.
		properties.putInt("TEXTID_TITLE", 589505315);
		properties.putInt("TEXTID_URI_HOME", 589505315);
		properties.putInt("BUTTON_SUBTYPE_SIGNIN", -1);
		properties.putInt("BUTTON_SUBTYPE_SETTINGS", -1);
		properties.putInt("BUTTON_SUBTYPE_HOME", -1);
		properties.putBoolean("INVITING_ENABLED", false);
		properties.putBoolean("LEADERBOARD_POSTING_ENABLED", false);
		properties.putBoolean("ACHIEVEMENT_POSTING_ENABLED", false);
		properties.putBoolean("CLOUD_CLIENT_ENABLED", false);
	}

	@Override
	public final com.nornetor.property.PropertyMap getPropertyMap() // PropertyHolder
	{
		return properties;
	}

	public final ScreenManager getManager()
	{
		return context.getScreenManager();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public final String getTag() // Named
	{
		return title;
	}

    public void onShow()
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onHide()
    {
    }

    public void onDestroy()
    {
    }

	public final void dispatchEvent(int eventId)
	{
		propagate(eventId);
	}

	/**
	 * When active, lets every item request or load its picture. When idle with items left,
	 * disposes them all. In the starting or finishing state it does nothing.
	 */
	protected void propagate(int eventId)
	{
		int n = getItemCount();

		if (isActive())
		{
			for (int i = 0; i < n; i ++)
				getItem(i).refreshPicture(eventId);
		}
		else if (state == 0 && n > 0)
			destroyItems();
	}

    /**
     * start and finish only set the transitional states; updateState is what makes the screen
     * active or idle.
     */
    public void start()
    {
		state = 1;
    }

    public void finish()
    {
		state = 3;
    }

	@Override
	public final boolean isActive() // Activatable
	{
		return state == 2;
	}

	public final boolean isIdle()
	{
		return state == 0;
	}

	/**
	 * Deactivation drops the selected key, so a later activation starts with no selected item. The
	 * items themselves remain until propagate runs while the screen is idle.
	 */
	protected void updateState(boolean active)
	{
		if (active)
			state = 2;
		else
		{
			state = 0;
			if (getSelectedKey() != null)
				selectKey(null);
		}
		// event 0: activated, 1: deactivated
		notifyManager(active ? 0 : 1);
	}

	/**
	 * Behaves like deactivation, but queues event 2 instead of 1.
	 */
	public void reset2()
	{
		state = 0;
		if (getSelectedKey() != null)
			selectKey(null);
		// event 2: reset
		notifyManager(2);
	}

	/**
	 * Queues a screen-level event that has no item; nothing is queued when the engine has no
	 * screen manager.
	 */
	protected final void notifyManager(int eventId)
	{
		ScreenManager manager = getManager();
		if (manager != null)
			manager.queueEvent(this, null, eventId);
	}

	protected final GameEngine getContext()
	{
		return context;
	}

	protected final com.nornetor.resource.ResourceBank getResources()
	{
		return context.getResourceBank();
	}

	protected String getText(int index)
	{
		return context.getLocalizedStrings().getText(index);
	}

	/**
	 * Returns null while the text id is still the default, or when the localized text has no URL
	 * scheme.
	 */
	protected final String getHomeUri()
	{
		String uri = null;
		int i = getPropertyMap().getInt("TEXTID_URI_HOME");
		if (i != 589505315)
		{
			String s = getText(i);
			if (com.nornetor.core.url.UrlUtil.hasScheme(s))
				uri = s;
		}
		return uri;
	}

	/**
	 * Prefers the subclass's resolved form of the home URI. If the engine rejects it, mobile
	 * platforms use fallbackUrl and others the plain home URI, which is also used when resolveUrl
	 * gives null. Example: a resolved URL that is rejected on a mobile platform yields
	 * fallbackUrl(home).
	 */
	public final String getUri()
	{
		String uri = null;
		String home = getHomeUri();
		if (home != null)
		{
			String resolved = resolveUrl(home);
			if (resolved != null)
			{
				if (context.isAccepted(resolved))
					uri = resolved;
				else if (context.getProperties().getBoolean("PLATFORM_IS_MOBILE"))
					uri = fallbackUrl(home);
				else
					uri = home;
			}
			else
				uri = home;
		}
		return uri;
	}

	public void cacheUri()
	{
		// getUri may be null here; whether anything is submitted is left to the sink's isAccepted.
		String uri = getUri();
		com.nornetor.core.url.UrlSink urlSink = context.getWidgetFactory().getUrlSink();
		if (urlSink.isAccepted(uri))
			urlSink.submit(uri);
	}

	/**
	 * Falls back from the settings subtype to the sign-in subtype, then to the home subtype only
	 * when a URI exists. Example: settings -1 and sign-in 7 give 7; both -1 with no URI give -1.
	 */
	public int getSettingsButtonType()
	{
		int buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_SETTINGS");
		if (buttonSubtype == -1)
		{
			buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_SIGNIN");
			if (buttonSubtype == -1)
			{
				if (getUri() != null)
					buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_HOME");
			}
		}
		return buttonSubtype;
	}

	public SelectableNode getHomeButton()
	{
		// The home button needs both a subtype and a URI.
		int buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_HOME");
		return (buttonSubtype == -1 || getUri() == null) ? null : context.getWidgetFactory().findButton(buttonSubtype, com.nornetor.ui.list.StyleState.fromObject(this));
	}

	public SelectableNode getSignInButton()
	{
		int buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_SIGNIN");
		return (buttonSubtype == -1) ? null : context.getWidgetFactory().findButton(buttonSubtype, com.nornetor.ui.list.StyleState.fromObject(this));
	}

	public SelectableNode getSettingsButton()
	{
		SelectableNode button = null;
		int buttonSubtype = getPropertyMap().getInt("BUTTON_SUBTYPE_SETTINGS");
		if (buttonSubtype != -1)
		{
			button = context.getWidgetFactory().getButton(buttonSubtype);
			// When the node holds more than one entry, its size is set to 1 while this screen is
			// active and 0 otherwise; the args then tie the button to this screen.
			if (button.getCount() > 1)
				button.setSize(isActive() ? 1 : 0);
			button.getArgsField().setArgs(2, 2048, 0, ScreenArgs.ofObject(this));
		}
		return button;
	}

	/**
	 * Tries settings, sign-in and home in that order, so when several properties share the
	 * subtype, the first that yields a button wins; the result is null when none does.
	 */
	public SelectableNode getButtonForSubtype(int subtype)
	{
		SelectableNode button = null;
		com.nornetor.property.PropertyMap properties = getPropertyMap();
		if (subtype == properties.getInt("BUTTON_SUBTYPE_SETTINGS"))
			button = getSettingsButton();
		if (button == null)
		{
			if (subtype == properties.getInt("BUTTON_SUBTYPE_SIGNIN"))
				button = getSignInButton();
			if (button == null && subtype == properties.getInt("BUTTON_SUBTYPE_HOME"))
				button = getHomeButton();
		}
		return button;
	}

	/**
	 * The settings button is only tried when secondaryOnly is true; after it, or otherwise, the
	 * order is sign-in then home.
	 */
	public com.nornetor.ui.list.SelectableNode getPrimaryButton(boolean secondaryOnly)
	{
		SelectableNode button = null;
		if (secondaryOnly)
			button = getSettingsButton();
		if (button == null)
		{
			button = getSignInButton();
			if (button == null)
				button = getHomeButton();
		}
		return button;
	}

	/**
	 * A key with no item gets a new local item named after it, given the manager's default player
	 * name when one exists. An existing item is left unchanged, and null only clears the
	 * selection.
	 */
	protected void selectKey(String key)
	{
		selectedKey = key;
		if (key != null && findItem(key) == null)
		{
			ScreenItem item = createItem(key);
			String playerName = getManager().getDefaultName();
			item.getPropertyMap().putBoolean("LOCAL", true);
			if (playerName != null)
				item.getPropertyMap().putValue("NAME", (Object) playerName);
			addItem(item);
		}
	}

	protected final String getSelectedKey()
	{
		return selectedKey;
	}

	protected ScreenItem createItem(String key)
	{
		return new ScreenItem(this, key);
	}

	protected void addItem(ScreenItem item)
	{
		items.add(item);
	}

	public final int getItemCount()
	{
		return items.size();
	}

	public final ScreenItem getItem(int index)
	{
		return (ScreenItem) items.get(index);
	}

	public final ScreenItem getSelectedItem()
	{
		return selectedKey == null ? null : findItem(selectedKey);
	}

	private final void destroyItems()
	{
		// Removes from the end so the remaining indices stay valid, disposing each removed item.
		for (int i = items.size() - 1; i >= 0; i --)
			((ScreenItem) items.removeAt(i)).dispose();
	}

	protected ScreenItem findItem(String key)
	{
		// Looks items up by name, searching from the first item.
		return key == null ? null : (ScreenItem) TagSearch.findNamedIn(items, key, 0);
	}

	public void filterItems(com.nornetor.game.core.IntValue rule, int expected, com.nornetor.array.ObjectArray results)
	{
		// Items are only collected once a ranking tag is set.
		if (tag != null)
			ItemSelector.collectMatchingItems(items, rule, expected, results);
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	protected final String getTag2()
	{
		return tag;
	}

	public final boolean isInvitingEnabled()
	{
		return getPropertyMap().getBoolean("INVITING_ENABLED");
	}

	@Override
	public void refresh() // Refreshable
	{
	}

	public void setLeaderboardPosting(boolean on)
	{
		getPropertyMap().putBoolean("LEADERBOARD_POSTING_ENABLED", on);
	}

	public final boolean isLeaderboardPostingEnabled()
	{
		return getPropertyMap().getBoolean("LEADERBOARD_POSTING_ENABLED");
	}

	protected String mapLeaderboardKey(String key)
	{
		return key;
	}

	@Override
	public void onLevelEnd() // LevelListener2
	{
		// A level ending triggers the subclass's cloud sync whatever the state.
		syncCloud();
	}

	/**
	 * Runs only while active, and a selected item must exist then. Every result clears the item's
	 * cached value. The score is stored only if it beats the stored one, and is also submitted
	 * when mapLeaderboardKey gives a key. Example: stored 120 and score 150 stores and submits
	 * 150, while score 100 stores nothing. With no stored score (Integer.MIN_VALUE), any score
	 * counts.
	 */
	@Override
	public final void onLevelResult(LevelLabel tier, int score)
	{
		if (isActive())
		{
			ScreenItem item = getSelectedItem();
			String tag = tier.getTag();
			int prev = item.getIntProperty(tag);
			item.setCachedValue(null);
			if (prev == Integer.MIN_VALUE || score > prev)
			{
				String key = mapLeaderboardKey(tag);
				// Event id 0 makes updateProperty store the value even on a local item.
				item.updateProperty(tag, score, 0);
				if (key != null)
					submitLeaderboardScore(tier, key, score);
			}
		}
	}

	public void setAchievementPostingEnabled(boolean on)
	{
		getPropertyMap().putBoolean("ACHIEVEMENT_POSTING_ENABLED", on);
	}

	public final boolean isAchievementPostingEnabled()
	{
		return getPropertyMap().getBoolean("ACHIEVEMENT_POSTING_ENABLED");
	}

	protected String mapAchievementKey(String key)
	{
		return key;
	}

	@Override
	public final void reset() // ModifierListener
	{
		// Resetting modifiers flushes the subclass's pending achievements.
		flushAchievements();
	}

	/**
	 * Lets the subclass report the change and replace the new value. Inactive screens, and
	 * modifiers mapped to a null key, pass newValue through. Example: newValue 5 with
	 * submitAchievement returning 8 yields 8.
	 */
	@Override
	public final int apply(com.nornetor.game.core.Modifier item, int prevValue, int newValue) // ModifierListener
	{
		if (isActive())
		{
			String key = mapAchievementKey(item.getName());
			if (key != null)
			{
				int v = submitAchievement(item, key, prevValue, newValue);
				// A zero from submitAchievement keeps newValue.
				if (v != 0)
					newValue = v;
			}
		}
		return newValue;
	}

	public final boolean isCloudClientEnabled()
	{
		return getPropertyMap().getBoolean("CLOUD_CLIENT_ENABLED");
	}

	@Override
	public void setListener(Listener listener) // DataSink
	{
		this.listener = listener;
	}

	/**
	 * The defaults report no stored key and refuse every save.
	 */
	@Override
	public boolean exists(String key) // DataSink
	{
		return false;
	}

	@Override
	public boolean save(String key, byte[] data) // DataSink
	{
		return false;
	}

	protected abstract boolean syncCloud();
	protected abstract int submitAchievement(com.nornetor.game.core.Modifier item, String id, int prevScore, int newScore);
	/**
	 * A null result means unresolved, and getUri then keeps the plain home URI.
	 */
	protected abstract String resolveUrl(String uri);
	protected abstract boolean submitLeaderboardScore(com.nornetor.game.core.LevelLabel tier, String key, int value);
	protected abstract String fallbackUrl(String uri);
	protected abstract boolean flushAchievements();
}
