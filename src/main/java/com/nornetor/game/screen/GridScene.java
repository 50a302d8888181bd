/*
 * Shows the levels of the current set as a paged grid of numbered items, replacing ListScene's
 * default list with a ListGrid. createList sizes the cells by the widget factory's per-axis scale
 * and stores the page count. setUpPlayer hands that count to the PagedScroller at row 0 of the
 * player's content node. onOpen then moves the scroller to the page of the current level, using
 * pageOf with the same per-page size.
 */
package com.nornetor.game.screen;

import com.nornetor.scene.node.PagedScroller;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.StructLevel;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.ListGrid;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

// paged grid of numbered level items; each page holds columns * rows items.
// the scroller is moved to the page of the current level on open.

public class GridScene extends ListScene {
	
	/**
	 * The constructor passes mixAudioBuffer a new PairSet built from this array, not the static
	 * set itself.
	 */
	private static final PairSet DEFAULT_PAIRS = new PairSet(new int[] {
		508,16,
	});
	
	/**
	 * Set in createList and read by setUpPlayer, so createList must run first.
	 */
	private int pageCount;
	private final int columns;
	private final int rows;
	private final float cellWidth;
	private final float cellHeight;
	private final float gapX;
	private final float gapY;
	private final float marginY;
	
	public GridScene(
			ScreenFactory factory, int type, 
			int flags, ScreenArgs args, 
			int columns, int rows, float cellWidth, float cellHeight,
			float gapX, float gapY, float marginY) {
		super(factory, type, flags, args);

		this.columns = columns;
		this.rows = rows;

		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		
		this.gapX = gapX;
		this.gapY = gapY;
		this.marginY = marginY;
		
		mixAudioBuffer(0, 
			new PairSet(DEFAULT_PAIRS));
	}
	
	@Override
	protected void setUpPlayer() {
		super.setUpPlayer();
		getScroller().setPageCount(pageCount);
	}
	
	@Override
	public void onOpen() {
		super.onOpen();
		LevelSetContainer play = getLevelState();
		int id = play.getCurrentLevelIndex();
		// The current level index is turned into a zero-based page with the same columns * rows
		// size that createList used.
		int page = pageOf(id);
		PagedScroller scroller = getScroller();
		scroller.goToPage(page);
	}
	
	protected PagedScroller getScroller() {
		// Row 0 of the player source's content node must be a PagedScroller, or the cast throws
		// ClassCastException.
		return (PagedScroller)getPlayerSource().getContentNode().getRow(0);
	}
	
	@Override
	protected String getTitle(LevelSet2 ls) {
		// A null title makes ListScene.createItemNode skip its title node, so the grid has no
		// heading.
		return null;
	}
	
	@Override
	protected ChildManager createRoot(WidgetFactory wf) {
		ChildManager root = super.createRoot(wf);
		root.setProperty(502, 1);
		return root;
	}
	
	@Override
	protected SceneNode createList(EntityVisitor[] out, int numItems) {
		WidgetFactory wf = getWidgetFactory();
		
		ListGrid grid = (ListGrid)wf.createNode(25);
		final float px = wf.getScale(0);
		final float py = wf.getScale(1);
		grid.setItemCount(numItems, false);
		// A cell size of Float.MAX_VALUE is passed unscaled, because multiplying it by a scale
		// above 1 would give infinity. Each gap is the factory's scaled edge gap for that axis
		// plus this scene's gap times the axis scale, once for the min bound and once for the max.
		grid.setLayout(
			columns, rows,
			cellWidth == Float.MAX_VALUE ? cellWidth : cellWidth * px,
			cellHeight == Float.MAX_VALUE ? cellHeight : cellHeight * py, 
			wf.getScaledDimension("listEdgeGapIdealMin", 0)
				+ gapX * px,
			wf.getScaledDimension("listEdgeGapIdealMin", 1) 
				+ gapY * py,
			wf.getScaledDimension("listEdgeGapIdealMax", 0) 
				+ gapX * px,
			wf.getScaledDimension("listEdgeGapIdealMax", 1)
				+ gapY * py);

		// number of pages needed for all items
		pageCount = (numItems - 1) / (columns * rows) + 1;
		
		// The grid is both the out value and the returned node, so ListScene appends items
		// straight into the node attached to the root.
		out[0] = grid;
		return grid;
	}
	
	@Override
	protected SceneNode createItem(
			int itemNumber, StructLevel target, 
			SceneNode content) {
		// Labels are 1-based, so item 0 shows "1", and the level itself is stored as the style
		// state's value.
		String label = Integer.toString(itemNumber + 1);
		StyleState styleState = 
			new StyleState(new TextFormat(label));
		styleState.value = target;
		
		return getWidgetFactory().createItem(16, styleState);
	}
	
	/**
	 * With 4 columns and 3 rows, index 11 is on page 0 and index 12 on page 1. createList rounds
	 * up the same way: 13 items give 12 / 12 + 1 = 2 pages. 0 items still give 1 page, since -1 /
	 * 12 truncates to 0. A zero column or row count throws ArithmeticException.
	 */
	protected final int pageOf(int index) {
		return index / (columns * rows);
	}
	
	protected final int getPageCount() {
		return pageCount;
	}
	
	protected final int getColumns() {
		return columns;
	}
	
	protected final int getRows() {
		return rows;
	}
}
