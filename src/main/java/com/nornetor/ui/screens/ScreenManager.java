/*
 * Owns the registered service screens and routes work to them. Registration sorts each screen into
 * lists by the features its properties enable, and the lifecycle methods forward to every screen
 * in registration order. Screens and items queue ScreenEvents here. dispatchToAll propagates an
 * event id to every screen, then drains the queue so the events reach the registered
 * ScreenEventListeners through recycle. It also supplies the hosts, the data sinks, and the player
 * profile and default name that items use.
 */
package com.nornetor.ui.screens;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.pool.ObjectPool;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.pool.Recycler;
import com.nornetor.core.util.Disposable;
import com.nornetor.engine.GameContext;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.IntValue;
import com.nornetor.game.core.LevelListener2;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.screen.AppState;
import com.nornetor.tag.TagSearch;

public class ScreenManager extends BitFlags implements Recycler, Disposable
{
	/**
	 * Every registered screen, searched by title in findScreen.
	 */
	private ObjectArray screens = new ObjectArray(4, 4);
	private ObjectArray hosts = new ObjectArray(4, 4);
	/**
	 * These lists hold subsets of screens chosen once in registerScreen from their property
	 * switches; changing a switch afterwards does not move a screen between lists.
	 */
	private ObjectArray invitingScreens = new ObjectArray(4, 4);
	private ObjectArray leaderboardScreens = new ObjectArray(2, 4);
	private ObjectArray achievementScreens = new ObjectArray(2, 4);
	private ObjectArray dataSinks = new ObjectArray(1, 2);
	private final ObjectArray eventListeners = new ObjectArray(2, 2);
	private final GameEngine context;
	private final ObjectPool eventQueue;

	public ScreenManager(GameEngine context, ScreenHost host)
	{
		this.context = context;
		// Flag 1 enables the hosts, since getHostCount reports zero without it.
		addFlags(1);
		eventQueue = new ObjectPool(16);
		// Queued events reach the listeners when the pool calls recycle on this manager.
		eventQueue.setListener(this);
		if (host != null)
			addHost(host);
	}

	/**
	 * Tries five fixed service keys in order. Then, if any screen enabled the cloud client, the
	 * first such screen becomes the sink for loader 0, but only when that loader is a cloud
	 * loader.
	 */
	public void registerScreens(GameContext gc, GameEngine engine)
	{
		registerScreen(gc, engine, "GOOGLE");
		registerScreen(gc, engine, "APPLE");
		registerScreen(gc, engine, "AMAZON");
		registerScreen(gc, engine, "FACEBOOK");
		registerScreen(gc, engine, "TWITTER");
		if (dataSinks.size() > 0)
		{
			DataSink sink = (DataSink) dataSinks.get(0);
			com.nornetor.resource.ResourceLoader loader = engine.getResourceBank().requireLoader(0);
			if (loader instanceof com.nornetor.resource.CloudResourceLoader)
				((com.nornetor.resource.CloudResourceLoader) loader).startLoad(sink);
		}
	}

	private void registerScreen(GameContext gc, GameEngine engine, String key)
	{
		// A key may yield no screen, and is then skipped.
		ScreenBase basicScreen = gc.createService(engine, key);
		if (basicScreen != null)
		{
			screens.add(basicScreen);
			if (basicScreen instanceof ScreenHost)
				addHost((ScreenHost) basicScreen);
			if (basicScreen.isInvitingEnabled())
				invitingScreens.add(basicScreen);
			if (basicScreen.isLeaderboardPostingEnabled())
				leaderboardScreens.add(basicScreen);
			if (basicScreen.isAchievementPostingEnabled())
				achievementScreens.add(basicScreen);
			if (basicScreen.isCloudClientEnabled())
				dataSinks.add(basicScreen);
		}
	}

	/**
	 * Closes the engine's current screen, returning to the one below it.
	 */
	public void pop()
	{
		context.getBaseScreen().resetScreen();
	}

	public final int getScreenCount()
	{
		return screens.size();
	}

	public final ScreenBase findScreen(String tag)
	{
		int pos = TagSearch.indexOfNamedIn(screens, tag, 0);
		return pos == -1 ? null : (ScreenBase) screens.get(pos);
	}

	public final ScreenBase getScreen(int n)
	{
		return (ScreenBase) screens.get(n);
	}

	public void addHost(ScreenHost host)
	{
		hosts.add(host);
	}

	public final ScreenHost getHost(int n)
	{
		return (ScreenHost) hosts.get(n);
	}

	public final int getHostCount()
	{
		return hasAnyFlag2(1) ? hosts.size() : 0;
	}

	/**
	 * results may be null to count only; matching hosts are appended in host order.
	 */
	public final int countHostsMatching(OrderedList property, ObjectArray results)
	{
		int count = 0;
		int n = getHostCount();
		for (int i = 0; i < n; i ++)
		{
			ScreenHost host = getHost(i);
			if (host.matches(property))
			{
				count ++;
				if (results != null)
					results.add(host);
			}
		}
		return count;
	}

	/** Count the hosts that match the request list. */
	public final int submit(OrderedList property, ObjectArray results)
	{
		return countHostsMatching(property, results);
	}

	/** Collect the inviting screens; expected as in countFiltered. */
	public final int collect(ObjectArray results, int expected)
	{
		return countScreensFiltered(results, expected);
	}

	public final int countScreensFiltered(com.nornetor.array.ObjectArray results, int expected)
	{
		return countFiltered(invitingScreens, results, expected);
	}

	/**
	 * Example: three screens with one active and expected 2 count two. Any other expected value
	 * counts none.
	 */
	protected int countFiltered(com.nornetor.array.ObjectArray screens, com.nornetor.array.ObjectArray results, int expected)
	{
		int size = screens.size();
		int count = 0;
		for (int i = 0; i < size; i ++)
		{
			Activatable screen = (Activatable) screens.get(i);
			// expected 0: all, 1: active only, 2: inactive only
			if (    expected == 0
				|| (expected == 1 && screen.isActive())
				|| (expected == 2 && !screen.isActive())
				)
			{
				count ++;
				if (results != null)
					results.add(screen);
			}
		}
		return count;
	}

	public final int getLeaderboardScreenCount()
	{
		return leaderboardScreens.size();
	}

	public final LevelListener2 getLeaderboardScreen(int n)
	{
		return (LevelListener2) leaderboardScreens.get(n);
	}

	public LevelListener2[] getLeaderboardScreens()
	{
		LevelListener2[] screens;
		int n = leaderboardScreens.size();
		// Returns null rather than an empty array when no screen posts scores, so callers must
		// check for it.
		if (n == 0)
			screens = null;
		else
		{
			screens = new LevelListener2[n];
			leaderboardScreens.copyTo(screens);
		}
		return screens;
	}

	public final int getAchievementScreenCount()
	{
		return achievementScreens.size();
	}

	public final com.nornetor.game.core.ModifierListener getAchievementScreen(int n)
	{
		return (com.nornetor.game.core.ModifierListener) achievementScreens.get(n);
	}

	public com.nornetor.game.core.ModifierListener[] getAchievementScreens()
	{
		com.nornetor.game.core.ModifierListener[] screens;
		int n = achievementScreens.size();
		// Null when empty, as for leaderboards.
		if (n == 0)
			screens = null;
		else
		{
			screens = new com.nornetor.game.core.ModifierListener[n];
			achievementScreens.copyTo(screens);
		}
		return screens;
	}

	public final DataSink getDataSink(int n)
	{
		return (DataSink) dataSinks.get(n);
	}

	public final int getDataSinkCount()
	{
		return dataSinks.size();
	}

	public void showAll()
	{
		for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).onShow();
	}

	@Override
	public void dispose() // Disposable
	{
		for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).dispose();
	}

    public void startAll()
    {
    	for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).onStart();
    }

    public void stopAll()
    {
       	for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).onStop();
    }

    public void hideAll()
    {
       	for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).onHide();
    }

    public void destroyAll()
    {
       	for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).onDestroy();
    }

	/**
	 * Screens run first, so events they queue, such as picture-loaded events from items, are
	 * delivered by the drain within this same call.
	 */
	public void dispatchToAll(int eventId)
	{
		for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).dispatchEvent(eventId);
		eventQueue.drain();
	}

	/**
	 * Reached from PendingUpdate.finish; it only disposes the update, which frees its picture.
	 */
	void runTask(PendingUpdate update)
	{
		update.dispose();
	}

	public void collectItems(IntValue rule, int expected, ObjectArray results)
	{
		for (int i = 0; i < getScreenCount(); i ++)
			getScreen(i).filterItems(rule, expected, results);
	}

	public void addEventListener(ScreenEventListener listener)
	{
		// A listener is added once, however often it registers.
		if (!eventListeners.contains(listener))
			eventListeners.add(listener);
	}

	public void removeEventListener(ScreenEventListener listener)
	{
		eventListeners.remove(listener);
	}

	protected void queueEvent(ScreenBase screen, ScreenItem item, int eventId)
	{
		// Each event is newly made, not taken from the pool; id and type carry the same event id.
		ScreenEvent event = new ScreenEvent();
		event.screen = screen;
		event.item = item;
		event.id = eventId;
		event.type = eventId;

		eventQueue.offer(event);
	}

	/**
	 * Delivery point for queued events: every listener sees each event as it leaves the queue.
	 */
	@Override
	public final void recycle(PooledObject pooled) // Recycler
	{
		notifyEventListeners((ScreenEvent) pooled);
	}

	private void notifyEventListeners(ScreenEvent event)
	{
		for (int i = 0, n = eventListeners.size(); i < n; i ++)
			((ScreenEventListener) eventListeners.get(i)).onScreenEvent(event);
	}

	public final String getDefaultName()
	{
		return context.getLocalizedStrings().getDefaultText(2037347701);
	}

	/**
	 * Null when there is no base screen, no app state or no world; the base screen must be an
	 * AppCore.
	 */
	protected final GameManager getPlayerProfile()
	{
		GameManager profile = null;
		AppCore core = (AppCore) context.getBaseScreen();
		if (core != null)
		{
			AppState state = core.getAppState();
			if (state != null)
				profile = state.getWorld();
		}
		return profile;
	}
}
