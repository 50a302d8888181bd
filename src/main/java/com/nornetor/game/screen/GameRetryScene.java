/*
 * Retry prompt shown after a run ends. createItemNode builds yes and no items, an optional back
 * entry and, when the game manager tracks lives, a retry list kept in retryButton. Choosing yes
 * shows that list as the second layer when no lives remain and otherwise schedules
 * fallbackTransition. Choosing no or back posts retryTransition through retryGame. The list is
 * started on build, dispatched on attach, hidden when it reports event 0, and disposed in
 * releasePlayer.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LifeManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.visit.Element;

public class GameRetryScene extends AppScreen {

	/**
	 * Four ints passed to PairSet and mixed into audio buffer 0 by the constructor; one instance
	 * is shared by all screens of this class.
	 */
	private static final PairSet retryKeys = new PairSet(new int[]{508, 43, 508, 44});

	/**
	 * Null unless the game manager had a LifeManager when createItemNode ran.
	 */
	private DualLayer retryButton;
	protected final Range fallbackTransition;
	protected final Range retryTransition;
	
	public GameRetryScene(ScreenFactory factory, int type, int flags, ScreenArgs args, Range fallback, Range retry) {
		super(factory, type, flags, args);
		fallbackTransition = fallback;
		retryTransition = retry;
		mixAudioBuffer(0, retryKeys);
		setChannelSlot(2, 0);
		setChannelSlot(3, 0);
		setName("ScnGameRetry");
	}

	public GameRetryScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		// The short constructor builds fallbackTransition as a Range from 2015 and retryTransition
		// from the menu state. The factory's applyRules result must be an AppCore.
		this(factory, type, flags, args, createGameTransition(), createRetryTransition((AppCore) factory.applyRules()));
	}
	
	public static Range createGameTransition() {
		return new Range(2015, 1, new ScreenArgs());
	}
	
	public static Range createRetryTransition(AppCore app) {
		return new Range(app.getMenuState(), 4, new ScreenArgs());
	}
	
	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager layout = (ChildManager) w.createLayout(0x1f9, 0, 0x1ff, 1);
		ValueWidget content = (ValueWidget) layout.getContent();
		ItemWidget buttons = w.createDefaultList(0, 0);

		TextLayout style = w.createTextLayout(9);
		addTitleLabel(layout, content);
		addExtraEntries(content, style);
		SceneNode yesNode = w.createItemWithValue(0x2b, 2036691827, style);
		yesNode.setId(2036691827);
		yesNode.getCollider().setTypeOnly(Integer.MIN_VALUE);
		buttons.visit(yesNode);
		SceneNode noNode = w.createItemWithValue(0x2c, 1852796783, style);
		noNode.setId(1852796783);
		noNode.getCollider().setTypeOnly(Integer.MIN_VALUE);
		buttons.visit(noNode);
		content.visit(buttons);
		SelectableNode back = playSoundEffect(layout, 1650549611);
		// When no back entry is created, the no item gets filter mode 65541 instead. Otherwise
		// back copies the yes item's collider event.
		if (back != null) {
			back.setId(1650549611);
			back.getCollider().copyEvent(yesNode.getCollider());
		} else {
			noNode.getCollider().setFilterMode(65541);
		}
		GameManager manager = ((AppCore) getBaseScreen()).getGameManager();
		if (manager.getLives() != null) {
			retryButton = (DualLayer) w.createList(0x20c, Holder.fromObject(manager));
			retryButton.start();
		}
		return layout;
	}

	protected void addTitleLabel(ChildManager layout, ValueWidget content) {
		layout.setHeader(getWidgetFactory().createIndexSpec(1920234105));
	}
	
	protected void addExtraEntries(ValueWidget content, TextLayout style) {
	}

	@Override
	protected void releasePlayer() {
		if (retryButton != null) {
			if (getSecondaryPlayer() == retryButton) {
				setSecondLayer(null);
			}
			retryButton.dispose();
		}
		super.releasePlayer();
	}
	
	@Override
	public void onClose() {
		super.onClose();
		((AppCore) getBaseScreen()).closeLevel();
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode node) {
		boolean consumed = super.isEventConsumed(node);
		if (!consumed) {
			AppCore app = (AppCore) getBaseScreen();
			switch(node.tagCode()) {
			case 1650549611:
			case 1852796783:
				retryGame();
				consumed = true;
				break;
			case 2036691827: {
				LifeManager lives = app.getGameManager().getLives();
				// A LifeManager with zero lives opens the retry list instead of leaving. With no
				// LifeManager, or with lives left, fallbackTransition is scheduled.
				if (lives != null && lives.getLives() == 0) {
					setSecondLayer(retryButton);
				} else {
					app.scheduleScene(fallbackTransition);
				}
				consumed = true;
				break;
			}
			default:
				break;
			}
		}
		return consumed;
	}
	
	public void retryGame() {
		BaseScreen app = getBaseScreen();
		// retryTransition is posted only when nothing is pending, so a second press does not
		// replace a message already waiting.
		if (!app.hasPendingMessage()) {
			app.setPendingMessage(retryTransition);
		}
	}

	@Override
	public void visitAll(Element element, int code, int event) {
		// Events from the retry list never reach the parent; event 0 hides the list by clearing
		// the second layer.
		if (element == retryButton) {
			if (event == 0) {
				setSecondLayer(null);
			}
		} else {
			super.visitAll(element, code, event);
		}
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
		if (retryButton != null) {
			NodeUtils.dispatchDefault(retryButton);
		}
	}
}
