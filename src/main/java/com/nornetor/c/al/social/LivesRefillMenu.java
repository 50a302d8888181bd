/*
 * Shows a menu of up to two refill choices. One entry appears when the ad manager's testMode check
 * for 1210, 2005, 0 is true, and another appears when the store catalog has a consumable. The
 * constructor reads the first consumable and its PRICE_LIVES_REFILL cost, then takes its refill
 * action from createRefillTask, which returns null here unless a subclass overrides it.
 * handleEdgeClick matches clicks by identity against the two stored entry nodes.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.ui.GameScreen;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.node.PanelNode;
import com.nornetor.billing.Consumable;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public class LivesRefillMenu extends ButtonGroup {

	
	/**
	 * Kept so clicks can be matched by identity; each stays null when its entry is not added.
	 */
	private SelectableNode refillEntry, purchaseEntry;
	private final GameScreen source;
	private final GameManager sourceFrame;
	/**
	 * priceInfo stays null, and refillCost 0, when the engine has no purchase manager; priceTag is
	 * also null when the catalog has no consumable.
	 */
	private PurchaseManager priceInfo;
	private Consumable priceTag;
	private int refillCost;
	private final ProfileAction refillTask;

	
	
	
	public LivesRefillMenu(
		final SocialSoundPanel panel, int row, int column, Holder h
		) {
		super(panel, row, column, h);
		setFlags(3, 16);
		setOrigin(panel.getHighlightColor(), panel.getTintIndex());
		setShadowColor(panel.getShadowColor());
		// The holder must carry a GameScreen, whose game is read at once.
		source = (GameScreen) h.value;
		sourceFrame = source.getGame();
		final GameEngine engine = getEngine();
		PurchaseManager priceInfo2 = engine.getEffectsManager();
		if (priceInfo2 != null) {
			this.priceInfo = priceInfo2;
			if ((priceTag = this.priceInfo.getCatalog().getFirstConsumable()) != null)
				refillCost = this.priceInfo.getCatalog().getPropertyMap().getInt(
					"PRICE_LIVES_REFILL");
			}
		refillTask = createRefillTask(engine.getBaseScreen().getScreenState());
		}

	@Override
	protected void onDispose() {
		super.onDispose();
		}

	@Override
	public void onShow() {
		super.onShow();
		}
	
	@Override
	protected SceneNode createOverlay() {
		WidgetFactory widgets = getWidgetFactory();
		ChildManager buttons = (ChildManager) widgets.createIndexed(511, 2);
		ValueWidget list = (ValueWidget) widgets.createById(505);
		widgets.getTextLayout(DEFAULT_TEXT_LAYOUT);
		TextLayout menuText =
			widgets.getTextLayout(8);
		PanelNode menu = (PanelNode) widgets.createById(23);
		menu.setLayout(0, 1.7014117E38f, 9);
		menu.setFlag(3, true);
		addButtons(menu, menuText, 0);
		list.addNode(menu);
		buttons.attachChild(list);
		return buttons;
		}
	
	protected void addButtons(
		EntityVisitor menu, TextLayout menuText, int gap) {
		WidgetFactory widgets = getWidgetFactory();
		if (getEngine().getAdManager().testMode(1210, 2005, 0)) {
			refillEntry = addItem(
				0, widgets.createIndexSpec(2002875510), menuText);
			menu.visit(refillEntry);
			}
		if (priceTag != null) {
			purchaseEntry = addItem(
				0,
				widgets.createNamedKey(
					StringUtil.format(widgets.getTagNamer().tagName(1651865976),
						new Object[] {Integer.toString(refillCost), priceTag.getUnit()})),
				menuText);
			menu.visit(purchaseEntry);
			}
		}
	
	@Override
	protected boolean handleEdgeClick(SceneNode node) {
		boolean done = super.handleEdgeClick(node);
		if (!done) {
			GameEngine engine = getEngine();
			AppCore app = (AppCore) engine.getBaseScreen();
			if (node == refillEntry) {
				// The refill action starts only while the app is not navigating; the click counts
				// as handled either way.
				if (app.isNavigating() == false) {
					app.startAction(refillTask);
					collapse();
					}
				done = true;
				}
			else if (node == purchaseEntry) {
				// The affordability test uses held units; 12 held against a cost of 10 passes.
				// Units are consumed only after the task's execute returns true, and when
				// refillTask is null the click changes nothing. With too few units, the app
				// navigates with the purchase manager's pool as source, and the menu stays open.
				if (priceTag.getUnitsHeld() >= refillCost) {
					if (refillTask != null) {
						if (refillTask.execute()) {
							priceTag.consumeUnits(priceInfo, refillCost);
							collapse();
							}
						}
					}
				else if (app.isNavigating() == false) {
					app.navigate(2013, 2,
						ScreenArgs.ofSource(engine.getEffectsManager().getPool()));
					}
				done = true;
				}
			}
		return done;
		}
	
	/**
	 * Hook for subclasses; whatever it returns is stored once in refillTask by the constructor.
	 */
	protected ProfileAction createRefillTask(SaveableProfile profile) {
		return null;
		}

	}
