/*
 * Caches a sprite renderer's drawing in a VertexBuffer and replays it each frame. The constructor
 * and setImage mark the cache with the flag set by orFlags(3, 2), and draw rebuilds it only then
 * before drawing with the caller's transform and alpha. The buffer is the node's entity, so
 * equality, style matching and batch updates all consult it.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.QuadDrawer;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;

public class ShapeNode extends SpriteRenderer
	implements Attachable
{
	private final VertexBuffer buffer;
	
	public ShapeNode(RenderContext context, int layerCount,
		int min, int max)
	{
		super(context, layerCount, min, max);
		
		buffer = context.createStyleNode(1,
			BufferFlags.flagsForBuffer(max, true)); 
		buffer.setEffect(context.createEffect(max), (max & 0x20) != 0);

		// The value 11 includes bit 2, so the first draw fills the buffer.
		orFlags(3, 11);
	}
	
	public ShapeNode(ShapeNode src)
	{
		super(src);
		
		buffer = (VertexBuffer) src.buffer.copy();
	}
	
	@Override
	public Object copy()
	{
		return new ShapeNode(this);
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		buffer.dispose();
	}

	@Override
	public void setImage(ImageData src)
	{
		super.setImage(src);
		orFlags(3, 2);
	}
	
	@Override
	public void draw(Canvas2 canvas, Transform tform, int alpha)
	{
		RenderTarget surface = (RenderTarget) canvas;
		
		// Trigger content update
		if (hasAnyFlagAt(3, 2))
		{
			clearFlagsAt(3, 2);
	        QuadDrawer savedDrawer = surface.getDrawer();
	        surface.setDrawer(buffer);

			buffer.reset();
			// Full alpha and the default transform keep the cache independent of this frame's
			// placement and fade.
			super.draw(surface, VectorFactory.DEFAULT, 255);
			surface.setDrawer(savedDrawer);
			// When the flag tested by hasAnyFlagAt(4, 4) is present, the buffer's visibility is
			// left unchanged.
			if (!hasAnyFlagAt(4, 4))
			{
				buffer.setVisible(getStyle().isVisible());
			}
		}
		surface.blendAlpha(color, alpha);
		buffer.draw(surface, tform, alpha); 
	}
	
	@Override
	public boolean sameAs(SceneNode n)
	{
		boolean b = super.sameAs(n);
		if (b)
		{
			// This is reached only after the superclass matched; n is then treated as a ShapeNode,
			// and the buffers must also match.
			ShapeNode node = (ShapeNode) n;
			b = b && buffer.sameAs(node.buffer);
		}
		
		return b;
	}
	
	@Override
	public boolean matchesStyle(SceneNode other)
	{
		boolean st = super.matchesStyle(other);
		
		return st && (other instanceof Attachable) &&
			Entity.sameEntity(this, (Attachable)other);
	}

	@Override
	public void updateAll(SceneNode[] nodes)
	{
		BufferFlags.batchUpdate((ColoredElement[]) nodes);
	}

	//
	// Attachable interface implementation
	//
	@Override
	public final Entity getEntity()
	{
		return buffer;
	}
	
	@Override
	public void setActor(ActorEntity actor)
	{
		super.setActor(actor);
		// The buffer's target is enabled only with an actor present and flag 1024 set.
		buffer.updateTarget((actor != null) && hasAnyFlag(1024));
	}
	
	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		buffer.updateTarget(b);
	}
}
