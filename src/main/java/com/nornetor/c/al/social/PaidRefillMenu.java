/*
 * Offers refill choices for a game whose GameManager is passed in the holder, and collapses once
 * that game has lives again. The overlay stacks a widget 542 element, half a line of spacing and a
 * menu of up to two entries. One entry depends on the ad manager's test, and one is priced from
 * the first store consumable at PRICE_LIVES_REFILL. Its refill task is a CloseAction on the base
 * screen's state. A paid click takes units when lives report available, without running the task,
 * and the menu also collapses after navigating to the store.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.ui.CloseAction;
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

public class PaidRefillMenu extends ButtonGroup {

	
	private SelectableNode refillEntry, purchaseEntry;
	private final GameManager source;
	private PurchaseManager priceInfo;
	private Consumable priceTag;
	private int refillCost;
	/**
	 * Built once by createRefillTask in the constructor and started by the first entry's click.
	 */
	private final ProfileAction refillTask;

	
	
	
	public PaidRefillMenu(
		final SocialSoundPanel panel, int row, int column, Holder h
		) {
		super(panel, row, column, h);
		setFlags(3, 16);
		setOrigin(panel.getHighlightColor(), panel.getTintIndex());
		setShadowColor(panel.getShadowColor());
		// The holder must carry a GameManager; its lives are checked on depth changes and on paid
		// clicks.
		source = (GameManager) h.value;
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
	protected SceneNode createOverlay() {
		WidgetFactory widgets = getWidgetFactory();
		ChildManager buttons = (ChildManager) widgets.createIndexed(511, 2);
		ValueWidget list = (ValueWidget) widgets.createById(505);
		TextLayout menuLayout =
			widgets.getTextLayout(DEFAULT_TEXT_LAYOUT);
		TextLayout menuText =
			widgets.getTextLayout(8);
		// Spacing between list elements is half the default layout's line height; a 40-unit line
		// gives a gap of 20.
		float gap = menuLayout.getLineHeight() * 0.5f;
		list.attachValue((SceneNode) widgets.createById(542));
		list.setSpacing(gap);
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
			// Label text comes from a formatted tag with the cost as a decimal string and the
			// consumable's unit as its two arguments.
			purchaseEntry = addItem(
				0,
				widgets.createNamedKey(
					StringUtil.format(widgets.getTagNamer().tagName(1919247977),
						new Object[] {Integer.toString(refillCost), priceTag.getUnit()})),
				menuText);
			menu.visit(purchaseEntry);
			}
		}
	
	@Override
	protected void onDepthChanged(int depth) {
		super.onDepthChanged(depth);
		// In state 0 nothing is checked; otherwise the menu collapses as soon as the game reports
		// more than zero lives.
		if (getState() == 0) return;
		int lives = source.getLives().getAmount();
		if (lives > 0)
			collapse();
		}
	
	@Override
	protected boolean handleEdgeClick(SceneNode node) {
		boolean done = super.handleEdgeClick(node);
		if (!done) {
			GameEngine engine = getEngine();
			AppCore app = (AppCore) engine.getBaseScreen();
			if (node == refillEntry) {
				// The CloseAction starts only while the app is not navigating; the click is
				// handled either way.
				if (app.isNavigating() == false) {
					app.startAction(refillTask);
					collapse();
					}
				done = true;
				}
			else if (node == purchaseEntry) {
				// With enough units, the menu always collapses, but units are taken only when the
				// lives report isAvailable. With too few units, the store screen opens and the
				// menu collapses, unless the app is already navigating, in which case it stays
				// open.
				if (priceTag.getUnitsHeld() >= refillCost) {
					if (source.getLives().isAvailable())
						priceTag.consumeUnits(priceInfo, refillCost);
					collapse();
					}
				else if (app.isNavigating() == false) {
					app.navigate(2013, 2,
						ScreenArgs.ofSource(engine.getEffectsManager().getPool()));
					collapse();
					}
				done = true;
				}
			}
		return done;
		}
	
	/**
	 * Returns a fresh CloseAction for the profile, so refillTask is not null unless a subclass
	 * overrides this.
	 */
	protected ProfileAction createRefillTask(SaveableProfile profile) {
		return new CloseAction(profile);
		}

	}
