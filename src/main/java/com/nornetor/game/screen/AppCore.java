package com.nornetor.game.screen;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.array.ObjectArray;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.PreferenceSettings;
import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.GameProvider;
import com.nornetor.game.core.GameSerializer;
import com.nornetor.game.core.IntValue;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.LifeManager;
import com.nornetor.game.pair.PairMatch;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.ui.screens.ScreenItem;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.property.PropertyMap;
import com.nornetor.property.PropertyUtils;

/** Top level application screen. It provides application level functionality such as
 *  level handling, saved screens and the state shared between scenes.
 */
public abstract class AppCore extends BaseScreen implements GameProvider {
  /**
   * Starts at 2004, the code ScreenFactory maps to MainMenuScene.
   */
  private int menuState = 2004;
  /** World model shared by the scenes. Null if the game has none. */
  private final GameWorld gameWorld;
  
  /** Create the factory for the scenes of this game */
  @Override
  protected BaseScreenFactory createSceneFactory() { return new ScreenFactory(this); }
  /** Create a new gameworld
   * @param app the game engine that provides shared services.
   */
  public abstract GameWorld createWorld(GameEngine app);
  /**
   * createWorld is called from this constructor, so a subclass override runs before the subclass's
   * own fields are initialised and must not rely on them. The world it returns may be null.
   */
  public AppCore(GameEngine app) {
    super(app);
    gameWorld = createWorld(app);
    final LocalizedStrings lookup = app.getLocalizedStrings();
    lookup.addKey(PathUtil.resolve("assets", "SkeletonAppCore", null));
    lookup.addKey(PathUtil.resolve("assets", "Publisher", null));
    // register a serializer for the game when there are saved screens
    if (app.getScreenManager().getDataSinkCount() > 0) {
      ResourceBank e = app.getResourceBank();
      e.registerLoader(new GameSerializer(e, this));
    }
  }
  /** Release the level and the world model. */
  @Override
  public void dispose() {
    super.dispose();
    // clearLevel runs before the world is disposed, because clearLevel re-attaches the world to
    // the event manager.
    clearLevel();
    if (gameWorld != null) gameWorld.dispose();
  }
  /** Initialise variables. */
  @Override
  protected void initScreen() {
    super.initScreen();
  }
  public final GameWorld updatePointers() { return gameWorld; }
  /** Default settings.
   * 
   * @param c1 configuration with default settings for each item.
   */
  @Override
  protected void initProperties(PropertyMap c1) {
    super.initProperties(c1);
    c1.putInt("NUM_DIFFICULTIES", 1);
    c1.putBoolean("SHOW_DIFFICULTY_IN_OPTIONS", false);
    c1.putBoolean("TUTORIAL_ENABLED", false);
    c1.putBoolean("AUDIO_CONTROL_SINGLE", false);
    c1.putBoolean("OPTIONS_SCREEN_ENABLED", true);
    c1.putBoolean("SETTINGS_SCREEN_ENABLED", false);
    c1.putInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);
    c1.putInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 197);
    c1.putBoolean("SUPPORT_SCREEN_ENABLED", true);
    c1.putBoolean("DEMO_WORLD_ENABLED", false);
    // rate app and more games prompts
    c1.putLong("RATE_APP_PROMPT_LATER_DURATION", 108000000L); // 30 hours
    c1.putInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
    // 30 × 3,600,000 ms = 108,000,000 ms.
    c1.putLong("MORE_GAMES_PROMPT_LATER_DURATION", 108000000L); // 30 hours
    // The 30L keeps the product a long. 30 × 86,400,000 = 2,592,000,000 ms, which is more than an
    // int can hold.
    c1.putLong("MORE_GAMES_PROMPT_DONE_DURATION", 30L * (24 * 60 * 60000)); // 30 days
    c1.putInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
    // screen to start from
    c1.putValue("SCREEN_FIRST", new Range(2036, 1));
  }
  /**
   * Each saved screen gets an AppState built on the event manager, with the AppSettingsDefaults
   * from createScreenStateHandler.
   */
  @Override
  protected SaveableProfile createScreenState(String identifier) { return new AppState(getApp().getResourceBank(), identifier, createScreenStateHandler()); }
  /** Access the state persisted between scenes. */
  public final AppState getAppState() { return (AppState) getScreenState(); }
  /** Same as getApp. */
  public final GameEngine getEngine() { return getApp(); }
  /** Same as getAppState. */
  public final AppState getSession() { return getAppState(); }
  /** Same as getAppState. */
  public final AppState currentState() { return getAppState(); }
  /** Return the default settings for the screen state.
   * @return default screen state. 
   */
  @Override
  protected PreferenceSettings createScreenStateHandler() { return new AppSettingsDefaults(this); }

  /** Create the game for the selected level and store it in the app state. */
  public GameManager createLevel() {
    GameManager g = getGame();
    AnalyticsSession s = getApp().getAnalytics();
    if (s != null) g.startLoad(s);
    g.refreshSaved();
    // setWorld loads the saved game for the profile name and refreshes it again.
    getAppState().setWorld(g);
    return g;    
  }
  /** Same as getLevel. */
  public final GameManager getGameManager() { return getLevel(); }
  /** Return game working storage, or null if there is no game */
  public final GameManager getLevel() {
    AppState state = getAppState();
    // Null both when there is no state and when no game is stored.
    return (state == null) ? null : state.getWorld();
  }
  /** Make sure game is initialised. Creates a new game working storage if necessary. */
  public void ensureLevel() {
    // Does nothing when a game is already stored. The graphics context is flushed only before a new
    // game is created.
    if (getAppState().getWorld() == null) {
      getApp().getWidgetFactory().flush();
      createLevel();
    }
  }
  /** Clear the game working storage */
  public void clearLevel() {
    AppState state = getAppState();
    GameManager g = state.getWorld();
    // With no stored game this is a no-op. The game is disposed before the reference is cleared,
    // and then the world is re-attached to the event manager.
    if (g != null) {
      g.dispose();
      state.setWorld(null);
      if (updatePointers() != null) updatePointers().attach(getApp().getResourceBank());
    }
  }
  /** Handle level end or abort.
   * @param saveState whether an unfinished level costs a life
   */
  public void shutdownLevel(boolean saveState) {
    // A game must be stored, because g is used without a null check.
    AppState state = getAppState();
    GameManager g = state.getWorld();
    // A life is lost only when saveState is true, the game has a LifeManager and the current level
    // is still incomplete.
    if (saveState) {
      LifeManager l = g.getLives();
      if ((l != null) && g.getLevel().isIncomplete())
        l.loseLife();
    }
    g.endLevel();
    // Reloading the profile also refreshes the game, and AppState.load calls saveGame when the
    // game is completed.
    state.load();
    g.refreshSaved();
    getApp().getAudioMixer().refresh();
  }
  /** End the level without losing a life. */
  public final void closeLevel() { shutdownLevel(false); }
  /** Set the current menu state. */
  public void setMenuState(int state) { menuState = state; }
  /** @return the current menu state. */
  public final int getMenuState() { return menuState; }
  /** Go to a menu screen, as a return to the menu. */
  public final void setPendingMenu(int state) { postMessageMode4(state); }
  /** Go to a screen with a mode and arguments. */
  public final void navigate(int screen, int mode, ScreenArgs args) { queueMessage(screen, mode, args); }
  /** Open a screen. */
  public final void showScreen(int screen) { postMessage(screen); }
  /** Go to a screen on the next update. */
  public final void scheduleScene(Range next) { setPendingMessage(next); }
  /** @return true while a move to another screen is pending */
  public final boolean isNavigating() { return hasPendingMessage(); }
  /** Run an action on the profile after the next state step. */
  public final void startAction(ProfileAction action) { setNextScene(action); }

  /** Attach the level and the world model when a scene is entered.
   * 
   * @param lookup the resources
   * @param currentScene the scene being entered
   */
  @Override
  protected final void loadResources(ResourceBank lookup, AppScreen currentScene) {
    // The stored game is refreshed before the base class handles the scene entry.
    GameManager g = getLevel();
    if (g != null) 
      g.refreshSaved();
    super.loadResources(lookup, currentScene);
    // Read again so that the game used is whatever is stored after super.onEnter.
    g = getLevel();
    PairSet pairLookup = null;
    if (g != null) {
      GameLevel level = g.getLevel();
      boolean displayLevel = false;
      // start the first level when the demo world is enabled
      if ((level == null) && getProperties().getBoolean("DEMO_WORLD_ENABLED")) {
        g.startLevel(1);
        level = g.getLevel();
        displayLevel = true;
      }
      if (level != null) {
        // The pairs come from the level set for the current difficulty.
        pairLookup = level.getLevelSet().getPairs(g.getDifficulty());
        // The level is shown when the demo world has just started it, or when the entered scene
        // matches (2015, -2).
        if (PairMatch.matches(currentScene, 2015, -2)) displayLevel = true;
        if (displayLevel) {
          level.onStep(lookup, getApp().getAudioMixer(), pairLookup);
        }
      } 
  
    }
    // The world always receives a pair set. It is empty when there is no level.
    if (pairLookup == null) pairLookup = PairSet.EMPTY;
    // attach the world model
    final GameWorld w = gameWorld;
    // Only scenes with flags (3, 8192) get the world attached. AppInitScreen sets these flags on
    // itself.
    if ((w != null) && currentScene.hasFlags(3, 8192))
      w.attachTo(lookup, pairLookup);
  }
  
  @Override
  protected final void unloadResources(ResourceBank lookup, AppScreen nextScene) {
    // Base handling runs before the world is detached. Detaching is decided by the flags of the
    // next scene.
    super.unloadResources(lookup, nextScene);
    final GameWorld w = gameWorld;
    // detach the world model
    if ((w != null) && nextScene.hasFlags(3, 8192))
      w.detach(lookup);
    GameManager g = getLevel();
    if (g != null) {
      GameLevel level = g.getLevel();
      // onLoaded runs only when this screen lacks flags (3, 4096) and the level has flag 67108864.
      // The reset also needs flag 33554432 and state 0.
      if ((level != null) && !hasFlags(3, 4096))
        if (level.hasFlag(67108864)) {
          level.onLoaded(lookup);
          if (level.hasFlag(33554432) && (level.getState() == 0))
            level.reset();
        }
    } 
  }

  /** Collect the saved screens that are kept in local storage.
   * @param allocate whether to add a new entry if there are no saved screens
   */
	public ObjectArray buildSaveDataView(boolean allocate) {
		final ScreenManager manager = getApp().getScreenManager();
		ObjectArray scnList = new ObjectArray(32, 64);
		// Items are collected for the first value of the level table.
		manager.collectItems(new IntValue(LevelSetContainer.getLevelTable().valueAt(0, 0)), 3, scnList);
		int count = manager.getScreenCount();
		ObjectArray savedScnList = new ObjectArray(count, count);
		// keep the screens which are in local storage
		PropertyUtils.collectMatching(scnList, "LOCAL", Boolean.TRUE, savedScnList);
		ScreenItem buffer = null;
		int i;
		final int saved_size = savedScnList.size();
		// With no local entries and allocate false, the collected items are returned unchanged.
		if (saved_size == 0) {
			if (allocate) {
				String default_name = manager.getDefaultName();
				buffer = new ScreenItem(null, "DUMMY");
				// The placeholder takes its session from the stored game, so a game must exist
				// when allocate is true.
				buffer.setCachedValue(getLevel().buildSession());
				if (default_name != null) buffer.getPropertyMap().putValue("NAME_FIRST", default_name);
				scnList.add(buffer);
			}
		} else {
			// Every local entry is removed from scnList and exactly one is added back. The last
			// index always qualifies, so buffer is set whenever saved_size > 0. Once buffer is
			// chosen, the condition short-circuits and loadPicture is not called for later
			// entries. For example, three local entries with a picture only on the second leave
			// the second one, appended at the end.
			for (i = 0; i < saved_size; ++i) {
				ScreenItem item = (ScreenItem) savedScnList.get(i);
				// keep the first entry with a picture, or else the last one
				if ((buffer == null) && ((item.loadPicture() != null) || (item.hasPicture()) || (i == saved_size - 1)))
					buffer = item;
				scnList.remove(item);
			}
			// add the chosen entry back
			scnList.add(buffer);
		}
		// Holds the non-local items plus at most one local or placeholder entry.
		return scnList;
	}

  /** Create the game manager. */
  @Override
  public abstract GameManager getGame();
}
