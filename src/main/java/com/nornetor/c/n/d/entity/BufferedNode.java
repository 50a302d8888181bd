/*
 * Caches a tile sprite's drawing in a VertexBuffer and replays it each frame. The constructor and
 * setFrameIndex raise the flag set by orFlags(3, 2). draw rebuilds the buffer only while that flag
 * is set, then always draws the buffer with the caller's transform and alpha.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.graphics.sprite.QuadDrawer;
import com.nornetor.graphics.sprite.TileSprite;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.VectorFactory;

public class BufferedNode extends TileSprite
{
	private VertexBuffer buffer;

	public BufferedNode(RenderContext context, int layerCount,
		int min, int max)
	{
		super(context, layerCount, min, max);
		
		orFlags(3, 2);
		
		buffer = context.createStyleNode(0,
			BufferFlags.flagsForBuffer(max, true));
		buffer.setEffect(context.createEffect(max), (max & 0x20) != 0);
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		if (buffer != null) { buffer.dispose(); }
	}
	
	@Override
	protected void setFrameIndex(int index)
	{
		super.setFrameIndex(index);
		orFlags(3, 2);
	}
	
	@Override
	public void draw(Canvas2 canvas, Transform tform, int alpha)
	{
		RenderTarget surface = (RenderTarget) canvas;
		// Rebuild the buffer contents when the sprite changed
		if (hasAnyFlagAt(3, 2))
		{
			clearFlagsAt(3, 2);
	        QuadDrawer savedDrawer = surface.getDrawer();
	        surface.setDrawer(buffer);

			buffer.reset();
			// The default transform and full alpha keep the cache untransformed and opaque; the
			// real transform and alpha are applied when the buffer itself is drawn below.
			super.draw(surface, VectorFactory.DEFAULT, 255);
			surface.setDrawer(savedDrawer);
			if (!hasAnyFlagAt(4, 4))
			{
				buffer.setVisible(getStyle().isVisible());
			}
		}
		surface.blendAlpha(color, alpha);
		buffer.draw(surface, tform, alpha); 
	}
}
