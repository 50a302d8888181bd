/*
 * Configures a button panel for one link whose index comes from the holder value, or 0 when that
 * value is not an Integer. That index serves as the suffix of the tag ids for both labels and the
 * link address, and it also keys the frame sprite and the pair filter. The icon built by addItem
 * with 52 opens the address read from the tag namer when clicked, then collapses the panel.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.GameEngine;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Button panel that opens a link chosen by the index passed in the holder.
 */
public class LinkButton extends BaseButtonPanel {

	
	private static final PairSet linkFilter = new PairSet(
		new int[] {508, 46}
		);
	
	
	private int linkId;



	public LinkButton(
		SocialSoundPanel list, int row, int column, Holder holder
		) {
		super(list, row, column, holder, true);
		linkId = (holder.value instanceof Integer)?
			((Integer) holder.value).intValue(): 0;
		// A new pair set is built from the shared 508/46 set, gets 549 paired with the link index,
		// and replaces the slot 0 set registered by the superclass.
		PairSet filter = new PairSet(linkFilter);
		filter.addPair(549, linkId + 0);
		setPairs(0, filter);
		TagNamer tags = list.getTagNamer();
		String normalText = tags.tagLabel(
			TagUtil.setTagSuffix(1868640304, linkId));
		String pressedText = tags.tagLabel(
			TagUtil.setTagSuffix(1868836912, linkId));
		if (normalText != null) {
			// A top label containing a format argument has it filled from a name tag; a missing
			// label leaves that text line unset.
			if (StringUtil.hasFormatArgument(normalText))
				normalText = StringUtil.formatSingle(normalText,
					(Object) tags.tagName(1634759785));
			setNormalLabel(list.createNamedKey(
				normalText));
			}
		if (pressedText != null)
			setPressedLabel(list.createNamedKey(pressedText));
		}
	

	/**
	 * Wraps the index in an Integer so the constructor reads it back instead of falling back to 0.
	 */
	public static Holder getNestedChild(int index) {
		return Holder.fromObject(new Integer(index));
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
				widgets.createIndexedById(549, linkId + 0),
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
				String url = engine.getWidgetFactory().getTagNamer().tagLabel(
					TagUtil.setTagSuffix(1869951024, linkId)
					);
				// Without an address the click is still consumed, but the panel stays open.
				if (url != null) {
					engine.openUrl(url);
					collapse();
					}
				done = true;
				}
			}
		return done;
		}
	
	}
