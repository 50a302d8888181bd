/*
 * Abstract in-game screen tied to the world GameManager taken from AppState. renderAudio fetches
 * the world and starts level 0 when there is no level or the current one carries flag 33554432.
 * onOpen resets or resumes the level and registers the screen as its listener, after which
 * acceptAll reacts to the level's event 5. advanceTransition checks for completion and posts a
 * success or failure Range, and subclasses can swap that Range through chooseTransition.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LifeManager;
import com.nornetor.game.ui.GameScreen;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.ActorShapeEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.AbstractSelectionTool;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.visit.Element;
import com.nornetor.engine.visit.ElementListener;

public abstract class GameScene extends AppScreen implements ElementListener {
	
	/**
	 * Two ids taken from allocateId when the class loads, assigned in declaration order.
	 */
	protected static final int sceneIdOne = allocateId();
	protected static final int sceneIdTwo = allocateId();

	private static final PairSet keyBindings = new PairSet(new int[]{508, 10, 540, 0});
	
	private GameManager worldState;
	/**
	 * Default Ranges that advanceTransition posts when the level ends in state 5 or in any other
	 * state.
	 */
	private Range successTransition = new Range(2019, 1);
	private Range failureTransition = new Range(2039, 1);
	
	public GameScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setChannelSlot(3, 68);
		mixAudioBuffer(0, keyBindings);
		orFlags(3, 4);
		orFlags(3, 8);
		setName("ScnGame");
	}
	
	@Override
	public void renderAudio(ResourceBank bank) {
		WidgetFactory sm = getWidgetFactory();
		sm.releaseRootView();
		AppState state = (AppState) getBaseScreen().getScreenState();
		worldState = state.getWorld();
		GameLevel level = worldState.getLevel();
		// A level carrying flag 33554432 is ended and treated as absent, so a new level 0 starts
		// in its place.
		if (level != null && level.hasFlag(33554432)) {
			worldState.endLevel();
			level = null;
		}
		if (level == null) {
			worldState.startLevel(0);
		}
		// worldState is assigned here. onOpen, onClose and createDefaultNode read it without a
		// null check, so they rely on this method having run first.
		super.renderAudio(bank);
	}
	
	@Override
	public void initialize(ResourceBank bank) {
		super.initialize(bank);
	}
	
	@Override
	protected final void setUpPlayer() {
		super.setUpPlayer();
		prepareContent();
		addHeader(getPlayerSource());
	}
	
	protected void prepareContent() {
		createPlayer();
	}
	
	/**
	 * Hook for subclasses to fill the player source once it exists.
	 */
	protected void createPlayer() {
	}

	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager root = findRootNode();
		root.attachChild(w.createFrame(2));
		if (getResultCount() > 0) {
			root.attachFooter(w.createEmptyItem(54));
		}
		root.setFlag(0x400000);
		return root;
	}
	
	protected ChildManager findRootNode() {
		return (ChildManager) getWidgetFactory().createItemFrame(0x1ff, 1);
	}
	
	@Override
	public void onOpen() {
		GameLevel level = worldState.getLevel();
		// A level never played is reset and one with a play count is resumed; either happens
		// before the parent's onOpen.
		if (level.getPlayCount() == 0) {
			level.reset();
		} else {
			level.resume();
		}
		super.onOpen();
		level.activate();
		// The screen hears the level's state changes (acceptAll).
		level.addListener((ElementListener) this);
		GameScreen overlay = getOverlay();
		if (overlay instanceof GameScreen) {
			overlay.refresh();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		worldState.getLevel().beginRound();
	}
	
	@Override
	protected void onFocusLost() {
		super.onFocusLost();
		worldState.getLevel().resume();
	}
	
	@Override
	public void onClose() {
		// Before the parent closes, a selection tool found under the item node that is still
		// editing is asked canCommit.
		if (worldState.getLevel() != null) {
			AbstractSelectionTool tool = (AbstractSelectionTool) NodeUtils.findFirstAt(getItemNode(), 0x16, -2);
			if (tool != null && tool.isEditing()) {
				tool.canCommit();
			}
		}
		super.onClose();
		GameLevel level = worldState.getLevel();
		if (level != null) {
			// Flag 4194304 skips the round handling. Otherwise flag 8388608 closes the level
			// through AppCore, and with neither that flag nor 2097152 set a new round begins.
			// notifyScreen runs for any non-null level.
			if (!level.hasFlag(4194304)) {
				if (level.hasFlag(8388608)) {
					((AppCore) getBaseScreen()).closeLevel();
				} else if (!level.hasFlag(2097152)) {
					level.beginRound();
				}
			}
			level.notifyScreen(this);
		}
	}
	
	protected void addHeader(ChildManager root) {
		createSoundEffect(root, 10, 1885435251);
	}
	
	@Override
	protected SelectableNode createSoundEffect(ChildManager root, int kind, int code) {
		SelectableNode entry = super.createSoundEffect(root, kind, code);
		if (entry != null) {
			Entity entity = entry.getCollider();
			entity.setEventTyped(1, 2016, 0);
			// 7152 is ORed into the existing default filter, so the bits already set are kept.
			entity.setDefaultFilter(entity.getDefaultFilter() | 7152);
		}
		return entry;
	}
	
	@Override
	protected SceneNode createDefaultNode() {
		WidgetFactory w = getWidgetFactory();
		ActorShapeEntity actor = (ActorShapeEntity) w.getItem(20);
		actor.attachActor(worldState.getLevel(), worldState.getHost().getLayoutView());
		return actor;
	}
	
	protected void attachMenuView(GameScreen view) {
		getPlayerSource().getRootNode().setChildAt(0, view);
	}
	
	protected GameScreen getOverlay() {
		return (GameScreen) getPlayerSource().getRootNode().getChildSlot(0);
	}
	
	public final GameManager getWorldState() {
		return worldState;
	}
	
	protected void advanceTransition() {
		BaseScreen app = getBaseScreen();
		if (!app.hasPendingMessage()) {
			GameLevel level = worldState.getLevel();
			// The flag is read a second time after isCompleted, so a flag that call sets is seen
			// in the same pass.
			if (!level.hasFlag(16777216)) {
				level.isCompleted();
			}
			if (level.hasFlag(16777216)) {
				if (!level.hasFlag(4194304)) {
					level.finish2();
				}
				// State 5 takes the success path: the game restarts, a life is lost if lives are
				// tracked, and successTransition is posted. Any other state posts
				// failureTransition.
				if (level.getState() == 5) {
					GameManager manager = getWorldState();
					LifeManager lives = manager.getLives();
					manager.startGame();
					if (lives != null) {
						lives.loseLife();
					}
					app.setPendingMessage(chooseTransition(level, successTransition));
				} else {
					app.setPendingMessage(chooseTransition(level, failureTransition));
				}
			}
		}
	}
	
	protected Range chooseTransition(GameLevel level, Range transition) {
		return transition;
	}

	@Override
	public boolean acceptAll(Element element, int code, int event) {
		boolean ret = false;
		if (event == 5) {
			GameLevel level = getWorldState().getLevel();
			if (element == level) {
				GameScreen overlay = getOverlay();
				// For event 5 from the current level, the method returns false if the overlay
				// handles back, or if counter 0 is positive and the overlay handles key 0.
				// Otherwise it returns true. The parent is not consulted in either case.
				if (overlay != null && (overlay.onBackPressed() || level.getCounter(0) > 0 && overlay.onKeyDown(0))) {
					return ret;
				}
				return true;
			}
		}
		ret = super.acceptAll(element, code, event);
		return ret;
	}
}
