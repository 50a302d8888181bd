/*
 * Draws a node's bounds as a rectangle outline held in a QuadNode of four quads. updateBounds
 * refills the outline, setLayer reselects its effect slot, and draw blends the color before
 * drawing it. Hit tests either always report the node or measure the ray against the outline.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.render.node.SlotNode;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.CountingSink;

public class FillNode extends AbstractRenderNode
{
	private QuadNode quadNode;
	
	public FillNode(RenderContext context, int layers, int min, int max)
	{
		super(context, layers, min, max);
		// Clearing flag 256 makes renderAtDistance use the distance test by default.
		clearFlagsAt(2, 256);
		
		quadNode = context.createAttributeNode(4,
			BufferFlags.flags(max, false));
		quadNode.setSlot(context.selectEffect(max));
	}

	protected FillNode(FillNode src)
	{
		super(src);
		quadNode = (QuadNode) src.quadNode.copy();
	}
	
	@Override
	public Object copy()
	{
		return new FillNode(this);
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		quadNode.dispose();
	}

	@Override
	public void draw(Canvas2 canvas, Transform tform, int alpha)
	{
		RenderTarget surface = (RenderTarget) canvas;
		surface.blendAlpha(color, alpha);
		quadNode.draw(surface, tform, alpha); 
	}

	@Override
	protected void updateBounds(Box3 bounds)
	{
		quadNode.reset();
		// The four addLine calls write 8 vertices; when the QuadNode's typeId is 1 that is exactly
		// 4 quads × 2 vertices × 2 floats = 16 floats.
		quadNode.addRect(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
	}
	
	@Override
	public void setLayer(int val)
	{
		super.setLayer(val);
		SlotNode fx = ((RenderContext) owner).selectEffect(LayoutUtil.withFlag(getWord(4),
			val));
		quadNode.setSlot(fx);
	}

	@Override
	public void renderAtDistance(Ray3D ray, float scale, CountingSink sink)
	{
		if (hasAnyFlagAt(2, 256))
		{
			RenderUtil.renderScaled(this, Vector3.UNIT_Z, scale,
					sink, 0);
		}
		else
		{
			float distance = quadNode.minDistance(ray);
			// The node is reported only when the ray passes closer to the outline than the stroke
			// width.
			if (distance < getStrokeWidth())
			{
				RenderUtil.renderScaled(this, Vector3.UNIT_Z, scale, sink, 0);
			}
		}
	}
	
	//
	// Attachable interface implementation
	//
	@Override
	public Entity getEntity()
	{
		return quadNode;
	}
}
