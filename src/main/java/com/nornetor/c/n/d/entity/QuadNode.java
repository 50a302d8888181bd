/*
 * Holds 2-D line vertices in a float array and uploads them to a render target when drawn. setKind
 * sizes the target and array for a quad count, and reset rewinds the write cursor and marks the
 * data for upload. addLine and addRect append vertices, and draw uploads pending data before
 * binding and drawing. minDistance measures a ray against the written segments.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.array.ArrayUtil;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.VertexBuffer2;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.c.q.geometry.LineSegment3D;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.matrix.Transform;

public class QuadNode extends Entity
{
	/**
	 * Starting at -1 makes the constructor's first setKind call build a target for any nonnegative
	 * count.
	 */
	private short kind = -1;
	
	protected float[] vertices;
    protected int cursor;
	protected short stride;

    public QuadNode(QuadNode other)
    {
    	super(other);
    	kind = other.kind;
    	vertices = ArrayUtil.copyInto2(other.vertices, vertices);
    	cursor = other.cursor;
    	stride = other.stride;
    }
    
	public QuadNode(RenderContext context, int numQuads, int styleFlags) 
	{
		super(context, 1);
		addFlags(styleFlags);
		
		setKind(numQuads);
	}
	
	@Override
	public Object copy()
	{
		return new QuadNode(this);
	}
		
	public final void setKind(int numQuads)
	{
		if (numQuads != kind)
		{
			kind = (short) numQuads;
			if (numQuads == 0)
			{
				setTarget((VertexBuffer2) null);
			}
			else
			{
				setTarget(world.createIndexNode(64));
				rebuildBuffer(numQuads);
				if (!target.isDirect())
				{
					target.setInterleavedUnsupported();
				}
			}
		}
		
		// This runs even when the count is unchanged, so every setKind call also discards the
		// written vertices.
		reset();
	}
	
	protected void rebuildBuffer(int numQuads)
	{
		target.clearTransforms();
		target.putPrimitive(1,
			world.createVertexBuffer(1,
			    4, 2, vertexCountFor(numQuads),
			    getTag())); 		
	}
	
	public void reset()
	{
		cursor = 0;
		flags = flags | 1;
		resizeVertices();
	}
	
	protected void resizeVertices()
	{
		stride = (short) componentCount();
		int len = floatCountFor(kind);
		// A zero count drops the array; when the length already matches, the existing array is
		// reused.
		if (len == 0) { vertices = null; }
		else if ((vertices == null) || (vertices.length != len))
		{
			vertices = new float[len];
		}
	}
	
	protected int componentCount()
	{
		return 2;
	}
	
	protected final int vertexCountFor(int numQuads)
	{
		// With typeId 1 each line has its own two vertices, so 4 quads need 8; otherwise vertices
		// are shared and 4 quads need 5.
		return (typeId == 1) ? numQuads * 2 :
			numQuads + 1;
	}
	
	protected final int floatCountFor(int numQuads)
	{
		int vtx = vertexCountFor(numQuads);
		return vtx * componentCount();
	}

	protected final int toVertexIndex(int dataIndex)
	{
		return dataIndex / 2;
	}

	public final void addLine(float xa, float ya, float xb, float yb)
	{
		final float[] data = vertices;
		final short walk = stride;
		int pos = cursor;
		// Only the first two components of each vertex are written, and the cursor moves a full
		// stride per vertex.
		data[pos] = xa; data[pos+1] = ya; pos += walk;
		data[pos] = xb; data[pos+1] = yb; pos += walk;
		cursor = pos;
	}

	public final void addRect(float min_x, float min_y, float max_x, float max_y)
	{
		addLine(min_x, min_y, max_x, min_y);
		addLine(max_x, min_y, max_x, max_y);
		addLine(max_x, max_y, min_x, max_y);
		addLine(min_x, max_y, min_x, min_y);
	}
	
	//
	// Integration with renderer
	//
    public void draw(RenderTarget surface, Transform tform, int alpha)
    {
    	int vertexCount = cursor / stride;
    	if ((flags & 1) != 0)
    	{
    		// With no vertices the upload bit stays set, so data added later is still uploaded.
    		if (vertexCount > 0)
    		{
    			target.setDataUnsupported(0, vertices, 0, vertexCount);
    			flags &= ~1;
    		}
    	}
    	
        material.applyState(surface, alpha);

        surface.loadTransform(tform);
        surface.bindTarget(target);

        surface.drawPrimitives((int) typeId, (AttribArray) null, (short[]) null);
    }

    public float minDistance(Ray3D ray)
    {
		final float[] pts = vertices;
		// Halving the vertex count gives the segment count; e.g. cursor 16 with stride 2 is 8
		// vertices and 4 segments.
		int index = toVertexIndex(cursor / stride);
    	
    	return LineSegment3D.minDistance(pts, index,
    		2, stride, ray);
    }
}
