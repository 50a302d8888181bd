/*
 * Named item of a track list with start and end values and a scale. Its user calls create for the
 * item's node first, and later calls applyTo with a path box and scale to fill it. CarouselAction
 * derives that scale from the item's own scale, uses it to multiply the start and end values into
 * the path box shift, and also uses the item's scale for depth.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.tag.Named;

public abstract class TrackItem extends BitFlags implements Named
{
	private String name;
	private int flags5 = 0;

	private float startValue;
	private float endValue;
	private float scale;

	public TrackItem(String name, float minValue, float endValue, float scale)
	{
		this.setName(name);
		this.startValue = minValue;
		this.endValue = endValue;
		this.scale = scale;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public final String getTag()
	{
		return name;
	}

	/**
	 * The name, under which the item's node is found.
	 */
	public final String getNodeId()
	{
		return getTag();
	}

	public final String getLabel()
	{
		return getTag();
	}

	public void setStartValue(float startValue)
	{
		this.startValue = startValue;
	}

	public final float getStartValue()
	{
		return startValue;
	}

	public final float getEndValue()
	{
		return endValue;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public final float getScale()
	{
		return scale;
	}

	protected SceneNode createNode(GameEntityFactory factory)
	{
		// Nodes from createNode get the same setFlags(2, 128) that CarouselAction sets on itself.
		SceneNode node = factory.createEntityAt(0, 16, true);
		node.setFlags(2, 128);
		return node;
	}

	public abstract SceneNode create(GameEntityFactory factory);
	public abstract void applyTo(GameEntityFactory factory, SceneNode rootNode, Box3 pathOffset, float scale);
}
