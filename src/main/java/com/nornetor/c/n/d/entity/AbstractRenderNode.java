package com.nornetor.c.n.d.entity;

import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.RenderContext;
import com.nornetor.graphics.sprite.StrokeSprite;

/**
 * Base for stroke sprites that render through an attached entity.
 */
public abstract class AbstractRenderNode extends StrokeSprite
	implements Attachable
{
	/**
	 * Adds no state; each subclass owns, returns from getEntity and disposes its own entity.
	 */
	public AbstractRenderNode(RenderContext context, int layers, int min, int max)
	{
		super(context, layers, min, max);
	}

	public AbstractRenderNode(AbstractRenderNode src)
	{
		super(src);
	}
}
