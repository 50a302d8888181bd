/*
 * Draws a quad image's coordinate range as a single line held in a one-quad QuadNode. setCoords
 * rewrites the line, setLayer reselects its effect slot, and draw blends the color before drawing
 * it. The QuadNode is the entity returned to attachment code.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.SlotNode;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.graphics.sprite.QuadImage;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.CountingSink;

public class QuadRenderNode extends QuadImage 
	implements Attachable
{
	private QuadNode quadNode;

	public QuadRenderNode(RenderContext context, int layerCount, int min,
		int max) 
	{
		super(context, layerCount, min, max);
		
		quadNode = context.createAttributeNode(1,
			BufferFlags.flags(max, false));
		quadNode.setSlot(context.selectEffect(max));
	}
	
	public QuadRenderNode(QuadRenderNode src)
	{
		super(src);
		
		quadNode = (QuadNode) src.quadNode.copy();
	}
	
	@Override
	public Object copy()
	{
		return new QuadRenderNode(this);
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
	public void setCoords(float min_angle, float max_angle,
		float min_radius, float max_radius)
	{
		super.setCoords(min_angle, max_angle, min_radius, max_radius);
		quadNode.reset();
		// Resetting first puts the cursor at 0, so only this line is drawn.
		quadNode.addLine(min_angle, min_radius, max_angle, max_radius);
	}
	
	@Override
	protected Box3  transformBounds(Box3 srcQuad, Box3 dstQuad)
	{
		// dstQuad is filled from the inherited vertices and the angle; srcQuad is not used.
		appendQuads(dstQuad, vertices, getAngle());
		return dstQuad;
	}
	
	@Override
	public void setLayer(int val)
	{
		super.setLayer(val);
		// The slot is chosen from word 4 combined with the new layer, so the effect follows layer
		// changes.
		SlotNode fx = ((RenderContext) owner).selectEffect(LayoutUtil.withFlag(getWord(4),
			val));
		quadNode.setSlot(fx);
	}

	@Override
	public void renderAtDistance(Ray3D ray, float scale, CountingSink sink)
	{
		if (hasAnyFlagAt(2, 256))
		{
			// When flag 256 is set, the node is reported without any distance test.
			RenderUtil.renderScaled(this, Vector3.UNIT_Z, scale,
					sink, 0);
		}
		else
		{
			float distance = quadNode.minDistance(ray);
			// The hit threshold here is the angle value, not a stroke width.
			if (distance < getAngle())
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
