/*
 * Maps style bits to buffer flag bits and links the buffers of a batch of nodes. The flag helpers
 * differ only in the base value they start from.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.ColoredElement;
import com.nornetor.render.node.Attachable;
import com.nornetor.engine.graphics.render.BatchBuffer;

public abstract class BufferFlags
{
	public static int flagsWithBase(int styleFlags,
		boolean hasDynamicContent, int baseFlags)
	{
		// Bit 2 is set when style bit 4 is set or the content is dynamic; e.g.
		// flagsForBuffer(0x84, true) gives 16 | 2 | 0x40 = 0x52.
		if ((styleFlags & 4) != 0 || ((styleFlags & 4) == 0 && hasDynamicContent))
		{
			baseFlags |= 2;
		}
		if ((styleFlags & 0x80) != 0)
		{
			baseFlags |= 0x40;
		}
		if ((styleFlags & 0x100) != 0)
		{
			baseFlags |= 0x20;
		}
		return baseFlags;
	}
	
	public static int flags(int styleFlags, boolean hasDynamicContent)
	{
		return flagsWithBase(styleFlags, hasDynamicContent, 0);
	}
	
	public static int flagsForBuffer(int styleFlags, boolean hasDynamicContent)
	{
		return flagsWithBase(styleFlags, hasDynamicContent, 16);
	}

	public static void batchUpdate(ColoredElement[] nodes)
	{
		int len = nodes.length;
		BatchBuffer[] buffers = new BatchBuffer[len];
		for (int i=0; i<len; i++)
		{
			ColoredElement node = nodes[i];
			node.addFlags(524288);
			node.orFlags(2, 8);
			// Each node must implement Attachable and have a BatchBuffer entity, or this cast
			// throws.
			buffers[i] = (BatchBuffer) ((Attachable)node).getEntity();
		}
		
		BatchBuffer.linkBuffers(buffers);
	}
}
