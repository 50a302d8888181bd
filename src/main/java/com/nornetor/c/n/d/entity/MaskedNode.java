/*
 * Renders a text sprite's glyphs through a cached VertexBuffer that is rebuilt only when marked or
 * when the font image changes. Glyph layout and character allocation size the buffer, and layout
 * marks it for rebuild with the flag set by orFlags(3, 2). The buffer is this node's entity, so
 * style matching and batch updates compare and link these buffers, and actor and visibility
 * changes are passed on to it.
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
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;

/**
 * Text sprite that renders its glyphs through a VertexBuffer.
 */
public class MaskedNode extends TextSprite
	implements Attachable
{
	private VertexBuffer buffer;
	
	public MaskedNode(RenderContext context, int layerCount,
		int min, int max)
	{
		super(context, layerCount, min, max);
		// The value 10 includes bit 2, so the first draw rebuilds the buffer.
		orFlags(3, 10);
		
		buffer = context.createStyleNode(0,
			BufferFlags.flagsForBuffer(max, true)); 
		buffer.setEffect(context.createEffect(max), (max & 0x20) != 0);
	}

	public MaskedNode(MaskedNode src)
	{
		super(src);
		buffer = (VertexBuffer) src.buffer.copy();
	}
	
	@Override
	public Object copy()
	{
		return new MaskedNode(this);
	}
	
	@Override
	protected void onDispose()
	{
		super.onDispose();
		if (buffer != null) { buffer.dispose(); }
	}

	@Override
	public void draw(Canvas2 canvas, Transform tform, int alpha)
	{
		// With no laid-out glyphs nothing is drawn, not even the cached buffer.
		if (glyphIndices != null)
		{
			RenderTarget surface = (RenderTarget) canvas;
			ImageData sprite = ((BitmapFont)font.getFont()).getImage();
			boolean update = hasAnyFlagAt(3, 2);
			// A new font image invalidates the cached texture coordinates, so it forces a rebuild
			// even when the flag is clear.
			if (buffer.getSprite() != sprite)
			{
				buffer.setSprite(sprite);
				update = true;
			}
			
			// Trigger content update
			if (update)
			{
				clearFlagsAt(3, 2);
		        QuadDrawer savedDrawer = surface.getDrawer();
		        surface.setDrawer(buffer);
	
				buffer.reset();
				super.draw(surface, VectorFactory.DEFAULT, 255);
				surface.setDrawer(savedDrawer);
				if (!hasAnyFlagAt(4, 4))
				{
					buffer.setVisible(sprite.isVisible());
				}
			}
			surface.blendAlpha(color, alpha);
			buffer.draw(surface, tform, alpha); 
		}
	}

	@Override
	protected Box3 layoutGlyphs(Box3 srcQuad, Box3 dstQuad)
	{
		Box3 rect = super.layoutGlyphs(srcQuad, dstQuad);
		int[] indices = glyphIndices;
		int numGlyphs = 0;
		// glyphIndices holds start and end pairs; {0, 5, 7, 10} gives 5 + 3 = 8 glyphs.
		for (int i=0; i<indices.length; i+=2)
		{
			numGlyphs += indices[i + 1] - indices[i];
		}
		VertexBuffer nodeBuf = buffer;
		// The level only grows here, while allocateChars sets it to the exact count and may shrink
		// it.
		if (nodeBuf.getLevel() < numGlyphs) { nodeBuf.setLevel(numGlyphs); }
		orFlags(3, 2);
		
		return rect;
	}

	@Override
	protected void allocateChars(int numChars)
	{
		super.allocateChars(numChars);
		buffer.setLevel(numChars);
	}
	
	@Override
	public void onPurchaseEvent(TextLayout layout)
	{
		super.onPurchaseEvent(layout);
		if (layout != null)
		{
			ImageData sprite = ((BitmapFont)font.getFont()).getImage();
			if (sprite != null) { buffer.setSprite(sprite); }
		}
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
		// The array's runtime type must be ColoredElement[] or a subtype, or this cast throws
		// ClassCastException.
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
	public ImageData getSprite()
	{
		return buffer.getSprite();
	}
	
	@Override
	public void setActor(ActorEntity actor)
	{
		super.setActor(actor);
		// The buffer's target is enabled only when an actor is present and flag 1024 is set.
		buffer.updateTarget((actor != null) && hasAnyFlag(1024));
	}
	
	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		buffer.updateTarget(b);
	}
}
