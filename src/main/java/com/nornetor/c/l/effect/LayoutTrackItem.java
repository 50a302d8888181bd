/*
 * Base for items that fill a path box with images. applyTo either tiles cells from left to right
 * along the bottom of the path, or has the subclass build one strip, then adds the result to the
 * root node. Subclasses supply the tile grids, the image and the strip builder. A cell's drawn
 * width is its grid width times baseWidth over the first grid's cell width, times the applyTo
 * scale.
 */
package com.nornetor.c.l.effect;

import com.nornetor.graphics.sprite.Bounds;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;

public abstract class LayoutTrackItem extends TrackItem
{
	private float padding;
	private float margin;
	private final int layoutMode;
	private final float baseWidth;

	public LayoutTrackItem(String name, float minValue, float endValue, float scale, int layoutMode, float baseWidth)
	{
		super(name, minValue, endValue, scale);
		this.layoutMode = layoutMode;
		this.baseWidth = baseWidth;
	}

	protected final float getScaleFactor()
	{
		// E.g. baseWidth 64 over a first cell width of 32 gives 2; the first definition must be
		// non-null here.
		final float scaleFactor = baseWidth / getDefinition(0).cellWidth;

		return scaleFactor;
	}

	protected final float getPadding()
	{
		return padding;
	}

	protected final float getMargin()
	{
		return margin;
	}

	@Override public SceneNode create(GameEntityFactory factory)
	{
		return createNode(factory);
	}

	@Override public void applyTo(GameEntityFactory factory, SceneNode rootNode, Box3 path, float scale)
	{
		// Without a first definition nothing is added to the root node.
		if (getDefinition(0) == null)
			return;
		SceneNode child1;

		// Mode 3 builds a single stretched sprite, the others tile the path
		if (layoutMode == 3)
			child1 = buildStrip(factory, path, scale);
		else
			child1 = buildNodes(factory, path, scale);

		if (!hasAnyFlag2(1))
			child1.clearFlags(65536);
		if (!hasAnyFlag2(2))
			child1.clearFlags(131072);

		rootNode.addChild(child1);
	}

	protected SceneNode buildNodes(GameEntityFactory factory, Box3 path, float scale)
	{
		SpriteBatch batch = factory.createSpriteBatch(648);
		TileGrid[] gridDefs = getDefinitions();
		Bounds bounds = new Bounds(gridDefs);
		final int count = bounds.count;
		// Starts at the last cell so that the cycling mode's first step wraps back to cell 0.
		int repCell = count - 1;
		// findCell reports the cell index within the chosen grid through this one-element array,
		// which is needed only when there are several cells.
		int[] cellOffset = (count > 1)
				? new int[1]
				: null;
		float scaleFactor = getScaleFactor();
		final float scaledPadding = getPadding() * scale;
		final float scaledMargin = getMargin() * scale;
		float offsetScale = bounds.minX * scaleFactor;
		float placementX = offsetScale * scale + scaledPadding;
		float tempX = path.minX;
		float maxX = path.maxX;
		// Estimated tile count is the path width over the spacing bounds.minX * scaleFactor *
		// scale + padding; twice this goes to setDepth3.
		int x = (int)Math.ceil(path.getWidth() / placementX);

		batch.drawAnchored(createLayout(factory), 0, 0);

		int shapeHint = x * 2;
		batch.setDepth3(shapeHint);

		// Only each tile's start is tested, so the last tile may run past maxX. E.g. a path from 0
		// to 100 with 30-wide cells and no padding or margin gets tiles at 0, 30, 60 and 90, the
		// last ending at 120. Cell width plus padding must be positive or the loop never ends.
		while (tempX < maxX)
		{
			final int costumeIndex;
			final int defIndex;

			// Mode 0 always uses the first cell, mode 2 picks at random, others cycle
			if (count > 1 && layoutMode != 0)
			{
				if (layoutMode == 2)
					repCell = MathUtil.nextInt(count);
				else
					repCell = MathUtil.wrap(repCell + 1, 0, count);

				defIndex = TileGrid.findCell(gridDefs, repCell, cellOffset);
				costumeIndex = cellOffset[0];
			}
			else
			{
				costumeIndex = 0;
				defIndex = 0;
			}

			TileGrid gridDef = gridDefs[defIndex];
			float cellWidth = gridDef.getCellWidth() * scaleFactor * scale;

			// Each tile keeps its grid's aspect ratio and sits on path.minY.
			float cellHeight = cellWidth * gridDef.getInverseAspectRatio();
			float tileX = tempX + cellWidth;

			batch.addQuad(tempX, path.minY, tileX, cellHeight + path.minY, 
					gridDef.cellX(costumeIndex), gridDef.cellBottom(costumeIndex),
					gridDef.cellRight(costumeIndex), gridDef.cellY(costumeIndex));
			// The step adds the padding plus a random fraction of the margin, so gaps vary from
			// tile to tile.
			tempX += MathUtil.nextFloat() * scaledMargin + scaledPadding + cellWidth;
		}

		return batch;
	}

	protected Rectangle createFrame(ImageData image, TileGrid imgBounds, Box3 path)
	{
		// The height follows the grid's aspect ratio from the path width, e.g. width 100 and
		// inverse aspect 0.5 give minY + 50. An image width or height of exactly 2 uses the full
		// path height instead.
		final float topSide = (image.getWidth() == 2 || image.getHeight() == 2)
				? path.getMaxY()
				: path.minY + path.getWidth() * imgBounds.getInverseAspectRatio();

		return new Rectangle(path.minX, path.minY, path.maxX, topSide);
	}

	protected abstract SceneNode buildStrip(GameEntityFactory factory, Box3 path, float scale);
	protected abstract TileGrid getDefinition(int index);
	protected abstract ImageData createLayout(GameEntityFactory factory);
	public abstract TileGrid[] getDefinitions();
}
