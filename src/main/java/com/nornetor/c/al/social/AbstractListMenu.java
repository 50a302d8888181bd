/*
 * Builds a vertical list overlay whose entries a subclass supplies one at a time. The constructor
 * copies the highlight colour, tint index and shadow colour from the panel and takes the row
 * spacing from the panel's text layout 4. When the overlay is requested, startLoad creates a
 * nested container, takes its content as the value list and hands it to fillTiles. fillTiles then
 * keeps asking addItem for entries until one reports that nothing follows.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.GameEngine;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.widget.base.LayerGroup;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public abstract class AbstractListMenu extends LayerGroup {

	
	
	/**
	 * Gap set on the item list after each item that has a successor; zero leaves the list's own
	 * spacing untouched.
	 */
	private float spacing;
	



	
	public AbstractListMenu(
		final SocialSoundPanel list, int row, int column, Holder h
		) {
		super(list, row, column, h);
		setFlags(3, 16);
		setOrigin(list.getHighlightColor(), list.getTintIndex());
		setShadowColor(list.getShadowColor());
		TextLayout menuLayout = list.getTextLayout(4);
		// Spacing starts at the line height of text layout 4; fillTiles reads it, so setSpacing
		// must be called before the overlay is built.
		setSpacing(menuLayout.getLineHeight());
		}
	
	public void setSpacing(float spacing) { this.spacing = spacing; }
	

	@Override
	protected SceneNode createOverlay() {
		return startLoad(getEngine());
		}
	
	protected ChildManager startLoad(GameEngine engine) {
		WidgetFactory widgets = engine.getWidgetFactory();
		widgets.getTagNamer();
		ChildManager container = (ChildManager) widgets.createNested(505, 0, 511, 2);
		ValueWidget items = (ValueWidget) container.getContent();
		fillTiles(items);
		return container;
		}
	
	protected void fillTiles(ValueWidget items) {
		WidgetFactory widgets = getWidgetFactory();
		int index = 0;
		// No fixed count: indexes 0, 1, 2 and so on run until populateItem returns false. The item
		// that returned false is still attached, so a three-entry list ends with index 2 returning
		// false.
		while (true) {
			ItemWidget next = widgets.createListWithGap(0, 0, 0, 0);
			boolean hasNext = populateItem(index, next, next.getStyleRef());
			items.attachValue(next);
			if (!hasNext)
				break;
			if (spacing != 0)
				items.setSpacing(spacing);
			index++;
			}
		}
	
	/**
	 * @return Whether another item follows this one.
	 */
	protected boolean populateItem(
		int index, EntityVisitor tiles, TextLayout menuLayout) {
		return addItem(index, tiles, menuLayout);
		}
	
	/**
	 * Fills one item of the list; see populateItem.
	 */
	protected abstract boolean addItem(
		int index, EntityVisitor tiles, TextLayout menuLayout);
	

	}
