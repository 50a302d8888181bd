/*
 * Layout item whose cells come from a list of shapes, with one tile grid per shape, while the
 * image is always loaded from the first shape. In mode 3 it draws a single sprite over the path,
 * built from the first shape and its grid.
 */
package com.nornetor.c.l.effect;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;

public class FrameTrackItem extends LayoutTrackItem
{
	private final ShapeDef[] frames;
	private int frameIndex = 0;
	private int spriteId = 20012;

	public FrameTrackItem(String name, float length, float scale, int layoutMode, float baseWidth, ShapeDef[] frames)
	{
		super(name, 0.0f, length, scale, layoutMode, baseWidth);
		this.frames = frames;
	}

	public FrameTrackItem(String name, float length, float scale, int layoutMode, float baseWidth, ShapeDef frames)
	{
		this(name, length, scale, layoutMode, baseWidth, new ShapeDef[] { frames });
	}

	@Override protected final ImageData createLayout(GameEntityFactory factory)
	{
		return factory.getImage(frames[0].getImagePath());
	}

	@Override public TileGrid[] getDefinitions()
	{
		// Null frames give null here and from getDefinition, which makes applyTo skip the item.
		TileGrid[] defs = (frames == null)
				? null
				: new TileGrid[frames.length];

		if (defs != null)
			for (int i = 0; i < frames.length; i++)
				defs[i] = getDefinition(i);

		return defs;
	}

	@Override public final TileGrid getDefinition(int index)
	{
		return (frames == null)
				? null
				: frames[index].getSheet().getGrid();
	}

	@Override protected SceneNode buildStrip(GameEntityFactory factory, Box3 path, float scale)
	{
		ImageData image = createLayout(factory);
		ShapeDef shape = frames[0];
		// The strip height follows this grid's aspect ratio unless createFrame sees an image side
		// of 2.
		TileGrid imgBounds = shape.getSheet().getGrid();
		Rectangle frame = createFrame(image, imgBounds, path);
		DisplayParams param = new DisplayParams(shape, frame);

		param.flags = 128;
		return factory.createEntity(spriteId, frameIndex, param);
	}
}
