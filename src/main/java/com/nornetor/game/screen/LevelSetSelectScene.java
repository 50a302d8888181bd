/*
 * Builds a menu with one item per level set and records the picked set as the container's current
 * set index. The constructor queues a pending message when there is only one set. createItemNode
 * fills one shared LevelStats for all sets and looks up an unlock product per set by numbered SKU.
 * It then binds each item's event by completion and product. isEventConsumed maps an item's tag
 * back to a set index and passes it to playSoundEffect, which stores the index and calls the
 * onLevelChanged hook only on a change.
 */
package com.nornetor.game.screen;

import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.LevelStats;
import com.nornetor.game.ui.StateHolder;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

// A screen for selecting a level set. Items are tagged with their set index.
// Locked sets may be offered for purchase.

public class LevelSetSelectScene extends MenuScene {
	
	private static final PairSet DEFAULT_PAIRS = new PairSet(new int[] {
		508,15,
		508,64,
	});
	
	private final int firstLevel;
	private final int levelCount;
	private final int selectedIndex;
	
	public LevelSetSelectScene(
			ScreenFactory factory, int type, 
			int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		
		this.firstLevel = -2147483646;
		this.levelCount = 2023;
		this.selectedIndex = 0;
		
		mixAudioBuffer(0, 
			new PairSet(DEFAULT_PAIRS));
		setName("ScnLevelSetSelect");
		// With a single set, the same event pair that completed items bind is queued here without
		// any pick.
		if (createPlayer().getLevelSetCount() == 1) {
			getBaseScreen().setPendingMessage(new Range(
				2023, 
				0, 
				-2147483646, 
				new ScreenArgs()));
		}
	}
	
	@Override
	public void renderAudio(ResourceBank bank) {
		((AppCore)getBaseScreen()).ensureLevel();
		super.renderAudio(bank);
	}
	
	protected final LevelSetContainer createPlayer() {
		// The base screen must be an AppCore, and the cast throws ClassCastException if getLevel
		// returns anything but a LevelSetContainer.
		return (LevelSetContainer)((AppCore)getBaseScreen()).getLevel();
	}
	
	@Override
	protected SceneNode createItemNode() {
		LevelSetContainer play = createPlayer();
		int cnt = play.getLevelSetCount();
		WidgetFactory wf = getWidgetFactory();
		ChildManager root = (ChildManager)wf.createWidget(511, 1);

		if (getOpenKey() != null) {
			// The header is added only when getOpenKey finds a string; the same code serves both
			// the lookup and the index spec.
			updateAudioGraph(root, wf.createIndexSpec(1936026743));
		}

		EntityVisitor[] out = new EntityVisitor[1];
		SceneNode list = this.createSetList(out, cnt);
		// The menu list comes from the out slot, not the returned node, and it is registered
		// before any addToMenu call in the loop.
		setMenuList(out[0]);

		TextLayout tl = wf.getFont(9);
		LevelStats levelData = new LevelStats(null);
		final PurchaseManager money = getEngine().getEffectsManager();
		// Stats for every set are filled once into a single LevelStats, which each item's
		// StateHolder then wraps.
		play.fillStats(levelData, 0, play.getLevelSetCount());
		
		for (int i = 0; i < cnt; i++) {
			LevelSet2 ls = play.getLevelSet(i);

			// has unlock options. can be bought if levelset isn't complete.
			final Product unlocker = money != null
				? money.getCatalog().findProductBySku(
					AppPurchases.numberedKey("levelset_key_open", i))
				: null;

			// creates the composite item
			SceneNode item = 
				this.createLevelItem(i, ls, levelData, tl);
			
			// sets up the user events on the selectable part...
			item.setTag(i);
			// An incomplete set with a product becomes a purchase trigger that carries the product
			// as its event argument. Without a PurchaseManager the unlocker is null, so incomplete
			// items are disabled if selectable, and otherwise left with no event.
			if (! ls.isComplete()) {
				if (unlocker != null) {
					item.getColliderField().bindEventWithArgs(
						-2147483646, 2045,
						0, ScreenArgs.ofObject(unlocker));
				} else if (item instanceof SelectableNode) {
					((SelectableNode)item).setEnabled(false);
				}
			} else {
				item.getColliderField().bindEvent(
					-2147483646, 2023, 0);
			}
			
			this.addToMenu(item);
		}

		root.attachChild(list);
		styleMenuRoot(root);
			
		return root;
	}
	
	protected SceneNode createSetList(EntityVisitor[] out, int cnt) {
		return getWidgetFactory().createGroupWithAnchor(out, cnt);
	}
	
	protected void styleMenuRoot(ChildManager root) {
		playSoundEffect(root, 
			1650549611).getColliderField().setFlags(4);
	}
	
	protected String getOpenKey() {
		return getString(1936026743);
	}
	
	protected SceneNode createLevelItem(
			int index, LevelSet2 result, 
			LevelStats levelData, TextLayout tl) {
		StateHolder holder = 
			new StateHolder(levelData);
		holder.fontFace = new TextFormat(result.getTitle());
		holder.colorScheme = tl;
		holder.value = result;
		return getWidgetFactory().createItem(15, holder);
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode source) {
		// The super result is returned unchanged, so picking a set here never marks the event as
		// consumed.
		boolean result = super.isEventConsumed(source);
		
		if (! result) {
			// The tag is the set index given in createItemNode; -1 marks a source without one.
			int eid = source.tagCode();
			if (eid != -1) {
				LevelSetContainer play = 
					(LevelSetContainer)
					((AppState)getBaseScreen().getScreenState()).getWorld();
					
				// transfer event data to back end
				this.playSoundEffect(play, eid);
			}
		}
		
		return result;
	}
	
	protected void playSoundEffect(LevelSetContainer play, int id) {
		// Picking the set that is already current does nothing, so onLevelChanged runs only on a
		// real change.
		if (id != play.getCurrentSetIndex()) {
			play.setCurrentSetIndex(id);
			onLevelChanged(play);
		}
	}
	
	/**
	 * Empty hook for subclasses, called after the new index has been stored.
	 */
	protected void onLevelChanged(LevelSetContainer play) {
		
	}
}
