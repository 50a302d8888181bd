/*
 * Abstract end-of-world screen. The constructor reads the world GameManager from AppState and
 * increments the NumLevelsCompleted statistic once per instance. isEventConsumed turns kind 0x1fc
 * nodes with id 40 or 41 into a Range and posts it through switchTransition. switchTransition
 * restarts the game and may route through the rating screen first. Closing the screen closes the
 * level.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;

public abstract class WorldCompletedScene extends AppScreen {

	private static final PairSet worldKeys = new PairSet(new int[]{508, 40, 508, 41, 508, 42});

	private GameManager worldState;
 
	public WorldCompletedScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		// The statistic is counted at construction, so each new instance adds one even if the
		// screen is never opened.
		AppState state = (AppState) getBaseScreen().getScreenState();
		worldState = state.getWorld();
		state.getStatistics().increment("NumLevelsCompleted");
		mixAudioBuffer(0, worldKeys);
		setChannelSlot(2, 0);
		setChannelSlot(3, 0);
		setName("ScnGameWorldCompleted");
	}
	
	@Override
	public void onClose() {
		super.onClose();
		((AppCore) getBaseScreen()).closeLevel();
	}
	
	protected final GameManager getManager() {
		return worldState;
	}
	
	/** Same as getManager. */
	protected final GameManager getGameData() {
		return getManager();
	}

	/** Same as getWorldController. */
	protected final GameLevel getGameLevel() {
		return getWorldController();
	}

	/** Same as getWorldView. */
	protected final ThresholdLevel getThresholdLevel() {
		return getWorldView();
	}

	protected final GameLevel getWorldController() {
		return worldState.getLevel();
	}
	
	protected final ThresholdLevel getWorldView() {
		// The level's set is cast to ThresholdLevel, so a level whose set is another type throws
		// ClassCastException here.
		return (ThresholdLevel) worldState.getLevel().getLevelSet();
	}

	protected SelectableNode createTopEntry() {
		WidgetFactory w = getWidgetFactory();
		SelectableNode entry = w.createItemWithText(0x28, w.createIndexSpec(1919251316), null);
		entry.getCollider().setTypeOnly(Integer.MIN_VALUE);
		return entry;
	}
	
	protected SelectableNode createBottomEntry() {
		WidgetFactory w = getWidgetFactory();
		SelectableNode entry = w.createItemWithText(0x29, w.createIndexSpec(2020041069), null);
		Entity entity = entry.getCollider();
		entity.setTypeOnly(Integer.MIN_VALUE);
		// Only the bottom entry also gets filter mode 65541.
		entity.setFilterMode(65541);
		return entry;
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode node) {
		boolean consumed = super.isEventConsumed(node);
		Range next = null;
		// Id 0x2a, and any id other than 40 or 41, leaves next null, so the node stays unconsumed.
		if (!consumed && node.getKind() == 0x1fc && node.getId() != 0x2a) {
			if (node.getId() == 40) {
				next = new Range(2015, 1);
			} else if (node.getId() == 41) {
				next = new Range(2023, 4);
			}
			if (next != null) {
				consumed = switchTransition(next, true);
			}
		}
		return consumed;
	}
	
	protected boolean switchTransition(Range next, boolean addRating) {
		BaseScreen app = getBaseScreen();
		boolean switched;
		// With a message already pending nothing changes, not even startGame, and false is
		// returned.
		if (!app.hasPendingMessage()) {
			GameEngine engine = getEngine();
			getManager().startGame();
			// Optionally route through the rating screen before continuing to the target
			if (addRating && RateAppScene.shouldShowRating(engine) && RateAppScene.canShowRatePrompt(engine)) {
				// The target Range is wrapped into the arguments of a new Range 2042 through
				// ScreenArgs.ofSource, and only that new Range is posted.
				next = new Range(2042, 1, ScreenArgs.ofSource(next));
			}
			app.setPendingMessage(next);
			switched = true;
		} else {
			switched = false;
		}
		return switched;
	}
	
}
