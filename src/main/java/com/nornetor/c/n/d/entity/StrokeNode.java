/*
 * Draws a node's bounds as a single quad in a VertexBuffer, refilled by updateBounds and drawn
 * with the color blended in. setLayer reselects the buffer's effect slot from word 4 and the
 * layer.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.render.node.SlotNode;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;

public class StrokeNode extends AbstractRenderNode
{
	private VertexBuffer buffer;
	
	public StrokeNode(RenderContext context, int layers, int min, int max)
	{
		super(context, layers, min, max);
		
		buffer = context.createStyleNode(1,
			BufferFlags.flagsForBuffer(max, false) & ~0x10);
		buffer.setSlot(context.selectEffect(max));
	}
	
	protected StrokeNode(StrokeNode src)
	{
		super(src);
		buffer = (VertexBuffer) src.buffer.copy();
	}
	
	@Override
	public Object copy()
	{
		return new StrokeNode(this);
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		buffer.dispose();
	}

	@Override
	public void draw(Canvas2 canvas, Transform tform, int alpha)
	{
		RenderTarget surface = (RenderTarget) canvas;
		surface.blendAlpha(color, alpha);
		buffer.draw(surface, tform, alpha); 
	}

	@Override
	protected void updateBounds(Box3 bounds)
	{
		// Resetting first makes the buffer hold only the current bounds.
		buffer.reset();
		buffer.addQuad(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
	}
	
	@Override
	public void setLayer(int val)
	{
		super.setLayer(val);
		SlotNode fx = ((RenderContext) owner).selectEffect(LayoutUtil.withFlag(getWord(4),
			val));
		buffer.setSlot(fx);
	}
	
	//
	// Attachable interface implementation
	//
	@Override
	public Entity getEntity()
	{
		return buffer;
	}
}
