/*
 * Sets up a button panel that shows an item sprite and two tag-based labels, and opens the store
 * id from the engine's store info when its icon built with 52 is clicked. It records the start
 * time in the base screen's property map. After a successful open, it also records a done status
 * there. The item type and id, 508 and 13 by default, feed both the pair filter and the frame
 * sprite key.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Button panel that opens the store page and records the prompt in
 * the profile.
 */
public class MoreGamesButton extends BaseButtonPanel {

	
	private static final PairSet defaultFilter = new PairSet(
		new int[] {508, 52}
		);
	
	
	/**
	 * Default item key added to the filter in the constructor and used by createFrame until
	 * setItem changes it.
	 */
	private int itemType = 508;
	private int itemId = 13;
	private final AppStoreInfo store;
	

	public MoreGamesButton(
		SocialSoundPanel list, int row, int column, Holder h
		) {
		super(list, row, column, h, true);
		store = list.getEngine().getFrameLimiter();
		PairSet filter = new PairSet(defaultFilter);
		filter.addPair(itemType, itemId);
		setPairs(0, filter);

		TagNamer tags = list.getTagNamer();
		String normalText = tags.tagLabel(1836020327);
		String pressedText = tags.tagLabel(1836020340);
		if (normalText != null)
			setNormalLabel(list.createNamedKey(normalText));
		// The bottom label is set only if its tag exists; a third tag, when present, fills its
		// format argument.
		if (pressedText != null) {
			normalText = tags.tagLabel(1886741100);
			if (normalText != null)
				pressedText = StringUtil.formatSingle(pressedText, (Object) normalText);
			setPressedLabel(list.createNamedKey(
				pressedText));
			}
		}

	public static Holder createParams() {
		return Holder.fromObject((Object) null);
		}
	
	/**
	 * Unlike the constructor, the new filter is not built from the shared 508/52 set. createFrame
	 * reads the new type and id the next time it runs.
	 */
	public void setItem(int type, int id) {
		itemType = type;
		itemId = id;
		PairSet filter = new PairSet(1);
		filter.addPair(itemType, itemId);
		setPairs(0, filter);
		}
	
	
	@Override
	public void start() {
		super.start();
		// Stores the current epoch milliseconds under MoreGamesPromptTimeLast each time the panel
		// starts.
		getEngine().getBaseScreen().getScreenState().getPropertyMap().put(
			"MoreGamesPromptTimeLast", System.currentTimeMillis());
		}
	


	@Override
	protected SelectableNode createIcon() {
		WidgetFactory widgets = getWidgetFactory();
		return addItem(
			52, widgets.createIndexSpec(1819567983),
			getDisabledImage());
		}

	@Override
	protected SpriteRenderer createFrame() {
		WidgetFactory widgets = getWidgetFactory();
		return
			widgets.createSprite(
				widgets.createKey(itemType, itemId),
				widgets.getAverageScale());
		}

	@Override
	protected boolean handleEdgeClick(SceneNode node) {
		boolean done = super.handleEdgeClick(node);
		if (!done) {
			if (
				node.getRow() == 508 &&
				node.getColumn() == 52
				) {
				GameEngine engine = getEngine();
				String url = engine.getFrameLimiter().getStoreId();
				// Without a store id the click is consumed, nothing is recorded and the panel
				// stays open.
				if (url != null) {
					engine.openUrl(url);
					engine.getBaseScreen().getScreenState().getPropertyMap().put(
						"MoreGamesStatus",
						(Object) "Done");
					collapse();
					}
				done = true;
				}
			}
		return done;
		}
	
	}
