/*
 * Pause menu built as a column of rows. populateEntries keeps adding rows and asks handleEntry to
 * fill each index until it returns false at index 5. isEventConsumed then resolves the chosen item
 * by id: it posts message 2015, restarts, or exits. When restartOnResume is set it uses the static
 * helpers of GameRestartScene and GameExitScene; otherwise it shows screen 2018 or 2020.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.LifeManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;

public class PauseMenuScene extends MenuScene {

	private float sliderValue;
	/**
	 * Decides whether the restart and exit items act at once through the static helpers or open
	 * screens 2018 and 2020. It defaults to false and changes only through setRestartOnResume.
	 */
	private boolean restartOnResume;
	private final PairSet menuKeys = new PairSet(new int[]{508, 33, 508, 34, 508, 35, 508, 36, 508, 37, 508, 39, 508, 38, 508, 18, 508, 19});
	/**
	 * When false, row 3 stays empty because addOptionalEntry adds nothing to it.
	 */
	private final boolean showOptionalEntry;
	
	public PauseMenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args, boolean showOptional) {
		super(factory, type, flags, args);
		showOptionalEntry = showOptional;
		mixAudioBuffer(0, menuKeys);
		setName("ScnGamePauseMenu");
	}
	
	public PauseMenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		this(factory, type, flags, args, true);
	}
	
	protected void setRestartOnResume(boolean restart) {
		restartOnResume = restart;
	}
	
	protected final LevelSetContainer getLevelSetContainer() {
		return (LevelSetContainer) ((AppCore) getBaseScreen()).getGameManager();
	}
	
	@Override
	protected void setUpPlayer() {
		super.setUpPlayer();
	}

	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager layout = buildMenu();
		updateAudioGraph(layout, w.createIndexSpec(1885435251));
		populateEntries((ValueWidget) getMenu());
		playSoundEffect(layout, 1650549611);
		return layout;
	}

	protected ChildManager buildMenu() {
		ChildManager layout = (ChildManager) getWidgetFactory().createLayout(0x1f9, 0, 0x1ff, 1);
		visitEntries((EntityVisitor) layout.getRoot());
		return layout;
	}

	protected void populateEntries(ValueWidget values) {
		WidgetFactory w = getWidgetFactory();
		boolean more = true;
		int count = 0;
		// Each pass attaches its row even when handleEntry added nothing to it, so six rows are
		// attached, for indices 0 to 5.
		while (more) {
			ItemWidget row = w.createListWithGap(0, 0, 0, 0.0f);
			more = handleEntry(count, row, row.getStyleRef());
			values.attachValue(row);
			if (!more && sliderValue != 0.0f) {
				values.setFromFloat(sliderValue);
			}
			++count;
		}
	}
	
	protected boolean handleEntry(int index, EntityVisitor visitor, TextLayout style) {
		boolean ret = true;
		// The method names do not follow row order: index 2 calls addFourthEntry and index 4 calls
		// addThirdEntry. Index 5 ends the loop, and any other index adds nothing and continues.
		switch(index) {
		case 0:
			addFirstEntry(visitor, style);
			break;
		case 1:
			addSecondEntry(visitor, style);
			break;
		case 2:
			addFourthEntry(visitor, style);
			break;
		case 3:
			addOptionalEntry(visitor, style);
			break;
		case 4:
			addThirdEntry(visitor, style);
			break;
		case 5:
			addSubmenuEntry(visitor, style);
			ret = false;
			break;
		default:
			break;
		}
		return ret;
	}
	
	protected void addFirstEntry(EntityVisitor visitor, TextLayout style) {
		SceneNode node = getWidgetFactory().createItemWithValue(0x21, 1919251309, style);
		node.getCollider().setTypeOnly(Integer.MIN_VALUE);
		visitor.visit(node);
	}
	
	protected void addSecondEntry(EntityVisitor visitor, TextLayout style) {
		SceneNode node = getWidgetFactory().createItemWithValue(0x22, 1919251316, style);
		node.getCollider().setTypeOnly(Integer.MIN_VALUE);
		visitor.visit(node);
	}
	
	protected void addOptionalEntry(EntityVisitor visitor, TextLayout style) {
		if (showOptionalEntry) {
			// A null button from MainMenuScene is skipped, which leaves the row empty.
			SelectableNode button = MainMenuScene.createVisibleButton(getEngine(), 36, style);
			if (button != null) {
				visitor.visit(button);
			}
		}
	}
	
	protected void addThirdEntry(EntityVisitor visitor, TextLayout style) {
		SceneNode node = getWidgetFactory().createItemWithValue(0x25, 1751477360, style);
		// Unlike the other entries, this one carries typed event 2008 instead of collider type
		// Integer.MIN_VALUE.
		node.getCollider().setEventTyped(2, 2008, 0);
		visitor.visit(node);
	}
	
	protected void addSubmenuEntry(EntityVisitor visitor, TextLayout style) {
		// Ignores the row visitor it is given and adds the options row to getMenu directly.
		MainMenuScene.addOptionsRow(getMenu(), style, getWidgetFactory(), getBaseScreen().getProperties(), getResultCode());
	}
	
	protected void addFourthEntry(EntityVisitor visitor, TextLayout style) {
		SceneNode node = getWidgetFactory().createItemWithValue(0x23, 2020041069, style);
		node.getCollider().setTypeOnly(Integer.MIN_VALUE);
		visitor.visit(node);
	}
	
	@Override
	protected SelectableNode createSoundEffect(ChildManager layout, int kind, int code) {
		// Entries built by the parent get collider type Integer.MIN_VALUE and filter mode 65541,
		// the same pair WorldCompletedScene gives its bottom entry.
		SelectableNode entry = super.createSoundEffect(layout, kind, code);
		if (entry != null) {
			setEntryFlags(entry, true);
		}
		return entry;
	}
	
	private void setEntryFlags(SceneNode node, boolean filtered) {
		Entity entity = node.getCollider();
		entity.setTypeOnly(Integer.MIN_VALUE);
		if (filtered) {
			entity.setFilterMode(65541);
		}
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode node) {
		boolean consumed = super.isEventConsumed(node);
		if (!consumed) {
			AppCore app = (AppCore) getBaseScreen();
			switch (node.getId()) {
			// Ids 6 and 0x21 both call pauseGame. Its result is ignored, so the node counts as
			// consumed even when a message was already pending.
			case 6:
			case 0x21:
				pauseGame();
				consumed = true;
				break;
			case 0x22: {
				GameManager manager = getLevelSetContainer();
				LifeManager lives = manager.getLives();
				boolean resume = true;
				// On the last life with an incomplete level, exitGame runs instead of a restart,
				// and neither restartGame nor screen 2018 follows.
				if (lives != null && lives.getLives() == 1 && manager.getLevel().isIncomplete()) {
					GameExitScene.exitGame(app);
					resume = false;
				}
				if (resume) {
					if (restartOnResume) {
						GameRestartScene.restartGame(app);
					} else {
						app.showScreen(2018);
					}
				}
				consumed = true;
				break;
			}
			case 0x23:
				if (restartOnResume) {
					GameExitScene.exitGame(app);
				} else {
					app.showScreen(2020);
				}
				consumed = true;
				break;
			default:
				break;
			}
		}
		return consumed;
	}
	
	protected boolean pauseGame() {
		BaseScreen app = getBaseScreen();
		boolean posted;
		// Returns true only when message 2015 was posted; an already pending message blocks the
		// post.
		if (!app.hasPendingMessage()) {
			app.postMessage(2015);
			posted = true;
		} else {
			posted = false;
		}
		return posted;
	}
}
