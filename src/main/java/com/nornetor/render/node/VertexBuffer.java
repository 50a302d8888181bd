package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.MeshRaycaster;
import com.nornetor.c.q.geometry.PointTransforms;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.math.matrix.Transforms;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.render.sprite.TriangleSink;

/**
 * Triangle vertex data (2D or 3D positions, optional packed colors and up to
 * two sets of texture coordinates), kept in local arrays and flushed into a
 * VertexBuffer2 target.
 *
 * Flag bits used here: 8 = vertex colors, 16 = first texture coordinate set,
 * 32 = second texture coordinate set, 0x40 = 3D positions, 0x80 = selects the
 * alternative primitive type.
 */
public abstract class VertexBuffer extends Entity implements TriangleSink {

	private static int colorFormat;
	private static int colorStride;
	private static byte colorScratch[];

	protected static final int vertexOrder[][] = {{0, 2, 3, 1}, {1, 0, 2, 3}, {3, 1, 0, 2}, {2, 3, 1, 0}, {2, 0, 1, 3}, {0, 1, 3, 2},
			{1, 3, 2, 0}, {3, 2, 0, 1},};

	protected static short indexBuffer[] = new short[1];
	private static float[] scratchFloats = new float[1024];

	protected int level = -1;
	protected final short dimensions; // dimensions of the vertex data (2 or 3)
	protected float data[];
	protected int dataPos;
	protected short stride;
	protected short fillStart;
	protected int writePos;
	protected byte byteData[];
	protected int bytePos;
	protected ImageData parent;
	/**
	 * The primitive mode: 3 or 4, the type this entity was made with.
	 */
	protected final short primitive;

	public VertexBuffer(final VertexBuffer v) {
		super(v);
		primitive = v.primitive;
		dimensions = v.dimensions;
		level = v.level;
		data = ArrayUtil.copyInto2(v.data, data);
		dataPos = v.dataPos;
		stride = v.stride;
		fillStart = v.fillStart;
		writePos = v.writePos;
		byteData = ArrayUtil.copyInto(v.byteData, byteData);
		bytePos = v.bytePos;
		parent = v.parent;
	}

	/**
	 * Create a VertexBuffer.
	 */
	public VertexBuffer(final RenderContext c, final int flags) {
		// Flag 0x80 makes this a type 4 primitive; otherwise it is type 3. appendData and measure
		// branch on this type.
		super(c, (flags & 0x80) != 0 ? 4 : 3);
		primitive = typeId;
		// The color format is read from the device config only once, on the first construction.
		// All instances share it and the scratch array, whatever context they are built with
		// later.
		if (colorScratch == null) {
			colorFormat = c.getDevice().getConfig().getInt("vertexColorFormat");
			colorStride = ColorUtil.bytesPerPixel(colorFormat);
			colorScratch = new byte[colorStride];
		}
		// Bit 1 marks the float data as changed, so the first draw uploads it.
		addFlags(flags | 1);

		if ((flags & 0x40) == 0)
			dimensions = 2;
		else
			dimensions = 3;
		// Stride starts at the position component count. For example, 3D with colors and one
		// texture set gives 3 + 1 + 2 = 6 floats.
		int cst = dimensions;

		// stride in floats: position, one slot for a packed color, two per texture coordinate set
		if (hasFlag(8)) {
			++cst;
			addFlags(0x200);
		}
		if (hasFlag(16)) {
			cst += 2;
			addFlags(0x100);
		}
		if (hasFlag(32)) {
			cst += 2;
			addFlags(0x100);
		}
		stride = (short) cst;
	}

	public final void setLevel(final int level) {
		if (level != this.level) {
			this.level = level;
			// Level 0 drops the target. allocate then nulls the data, so findPrimitive is never
			// reached without a target.
			setTarget(level == 0 ? null : buildBuffer(level));
			allocate(level);
		} else
			reset();
	}

	public final int getLevel() {
		return level;
	}

	protected void allocate(final int count) {
		// Six vertices are kept per level unit. For example, stride 4 and level 10 give 240
		// floats.
		final int len = stride * 6 * count;
		if (len == 0)
			data = null;
		else if (data == null || data.length != len) {
			data = new float[len];
			dataPos = 0;
			if (hasFlag(16)) {
				// The data offset of primitive 5, divided by 4, is the float index where
				// putVertices starts writing.
				fillStart = (short) (target.findPrimitive(5).getDataOffset() / 4);
				writePos = fillStart;
			}
		}
		if (hasFlag(8)) {
			final int bcount = colorStride * 6 * count;
			if (byteData == null || byteData.length != bcount) {
				byteData = new byte[bcount];
				bytePos = 0;
			}
		}
	}

	/**
	 * Rewinds every write position and marks floats (1), texture coordinates (0x100) and colors
	 * (0x200) as changed, so the next draw uploads everything again.
	 */
	public void reset() {
		dataPos = 0;
		flags |= 1;
		writePos = fillStart;
		flags |= 0x100;
		bytePos = 0;
		flags |= 0x200;
	}

	protected final int getVertexCount() {
		return dataPos / stride;
	}

	private VertexBuffer2 newBuffer(final int count) {
		final VertexBuffer2 brr = world.createIndexNode(64);
		writeBufferAttribs(brr, count);
		if (!brr.isDirect())
			brr.setInterleavedUnsupported();

		return brr;
	}

	protected VertexBuffer2 buildBuffer(final int count) {
		return newBuffer(count * 6);
	}

	protected void writeBufferAttribs(final VertexBuffer2 brr, final int count) {
		final String tag = getTag();
		brr.putPrimitive(1, world.createVertexBuffer(1, 4, dimensions, count, tag));
		if (hasFlag(8))
			brr.putPrimitive(3, world.createVertexBuffer(3, 128, colorStride, count, tag));
		if (hasFlag(16))
			brr.putPrimitiveAt(5, 0, world.createVertexBuffer(5, 4, 2, count, tag));
		if (hasFlag(32))
			brr.putPrimitiveAt(5, 1, world.createVertexBuffer(5, 4, 2, count, tag));
	}

	/**
	 * Sums levels, not level * 6.
	 */
	public static final int countVertices(final VertexBuffer[] pp) {
		int len = 0;
		for (int i = 0; i < pp.length; ++i)
			len += pp[i].getLevel();
		return len;
	}

	public final ImageData getParent() {
		return parent;
	}

	/**
	 * Create one buffer large enough for the levels of all given
	 * VertexBuffers, attach every VertexBuffer to it and chain them into one
	 * list in array order. Only the last one is left active.
	 */
	public static void linkBuffers(final VertexBuffer[] pp) {
		final int len = pp.length;
		int size = 0;
		for (int i = 0; i < len; ++i)
			size += pp[i].getLevel();

		// The shared buffer takes its layout from pp[0]. An empty array throws here.
		VertexBuffer2 brr = pp[0].buildBuffer(size);

		for (int i = 0; i < len; ++i) {
			final VertexBuffer p = pp[i];
			p.setTarget(brr);
			p.flags |= 0x101;
			if (i < len - 1) {
				p.setActive(false);
				p.setNext((LinkedItem) pp[i + 1]);
			} else {
				p.setActive(true);
				p.setNext(null);
			}
		}
		brr.setListHead(pp[0]);
	}

	/**
	 * Here dimensions is the vertex count, which hides the field of the same name. The result is
	 * the shared static scratch array, so the next call overwrites it.
	 */
	protected float[] transformData(final float[] src, final int dimensions, final Transform smat) {
		final int len = stride * dimensions;
		if (scratchFloats.length < len)
			scratchFloats = new float[len * 2];
		System.arraycopy(src, 0, scratchFloats, 0, len);
		if (this.dimensions == 2)
			smat.transformVertices(scratchFloats, 0, dimensions, 1, stride);
		else
			smat.transformPointsStrided(scratchFloats, 0, dimensions, 1, stride);
		return scratchFloats;
	}

	/**
	 * index is the first target vertex to write and dimensions is the vertex count. A non-clean
	 * smat is applied on a copy, so data keeps untransformed values.
	 */
	protected void flush(final int index, final int dimensions, final Transform smat) {
		// 0x101: float data changed, 0x200: color data changed
		if ((flags & 0x101) != 0) {
			float[] fdata = data;
			if (smat != null && !smat.isClean()) {
				fdata = transformData(fdata, dimensions, smat);
			}
			target.setDataUnsupported(index, fdata, 0, dimensions);
			flags &= ~0x101;
		}
		if ((flags & 0x200) != 0) {
			final int bdim = bytePos / colorStride;
			// The color flag stays set while no colors have been written.
			if (bdim > 0) {
				target.getPrimitive(3, 0).setBytes(index, byteData, 0, bdim);
				flags &= ~0x200;
			}
		}
	}

	public void draw(final RenderTarget renderer, final Transform smat, final int strategy) {
		int dim = dataPos / stride;
		if (target == null || !target.hasAnyFlag(256)) {
			if (dim > 0)
				flush(0, dim, null);
			renderer.setTransform(smat);
		} else {
			// shared target: add this data only if it still fits, otherwise draw what the target holds
			if (dim == 0)
				dim = target.getVertexCount();
			else {
				// sizeIfFits returns the start index for this data, or -1 when it no longer fits.
				int index = target.sizeIfFits(dim);
				if (index == -1)
					dim = target.getVertexCount();
				else {
					// Vertices are transformed on the CPU before they go into the shared target,
					// so the batch is later drawn with the default transform.
					flush(index, dim, smat);
					// Marked changed again so the data is copied into the shared target on every
					// draw, not only once.
					flags |= 1;
					dim = target.addVertexCount(dim);
				}
			}
			// Only a buffer with flag 4 draws the shared batch. The others only add their
			// vertices.
			if ((flags & 4) != 0)
				renderer.setTransform(Transforms.DEFAULT);
			else
				dim = 0;
		}
		if (dim > 0) {
			material.apply(renderer, strategy);
			renderer.setBuffer(target);
			// indexBuffer is a shared static one-element array that carries the vertex count to
			// drawPrimitives.
			indexBuffer[0] = (short) dim;
			renderer.drawPrimitives(typeId, null, indexBuffer);
		}
	}

	/**
	 * Flip vector data in place around the specified gridline
	 */
	public final void reflect(final float axis) {
		int len = getVertexCount();
		if (len > 0) {
			final float[] darr = data;
			final short str = stride;
			len = len * str + 1;
			// Starting at 1 touches only the second component of each vertex: y' = 2 * axis - y.
			// For example, axis 5 and y 2 give 8.
			for (int i = 1; i < len; i += str) {
				darr[i] = -darr[i] + axis + axis;
			}
			addFlags(1);
		}
	}

	/**
	 * Apply the transform to this buffer data, and write back to same location.
	 */
	public final void applyTransform(final Box3 tmat) {
		final int num = getVertexCount();
		if (num > 0) {
			PointTransforms.transform(data, data, 0, num, dimensions, stride, tmat);
			addFlags(1);
		}
	}

	public float measure(final Ray3D ray) {
		final int len = getVertexCount();
		int count;
		short[] index;
		// Type 4 is cast as a single primitive counted through indexBuffer. Otherwise every three
		// vertices form one triangle.
		if (typeId == 4) {
			index = indexBuffer;
			index[0] = (short) len;
			count = 1;
		} else {
			count = len / 3;
			index = null;
		}
		return MeshRaycaster.raycastMesh(null, index, data, count, 4, dimensions, stride, null, ray, null, null);
	}

	/**
	 * Apply the matrix to the buffer data starting at the given index, and
	 * mark the data as changed.
	 * @param num The number of vertices to transform.
	 */
	public final void applyFilter(final Transform mat, final int index, final int num) {
		mat.transformVertices(data, index, num, 1, stride);
		addFlags(1);
	}

	public final void translate(final float tx, final float ty) {
		int len = dataPos / stride;
		if (len > 0) {
			final float[] darr = data;
			final short str = stride;
			final int lim = dimensions;
			len = len * str + lim;
			// Shifts the two floats stored right after the position in every vertex. With a 2D
			// stride of 4 these are indices 2, 3, 6, 7 and so on.
			for (int i = lim; i < len; i += str) {
				darr[i] += tx;
				darr[i + 1] += ty;
			}
			addFlags(256);
		}
	}

	/**
	 * Append one packed color for every vertex of the next primitive.
	 */
	public void appendData(final byte[] data, final int addr) {
		final byte[] barr = byteData;
		// Type 4 writes four copies for the first primitive and six for every later one. Type 3
		// always writes six. byteData exists only with flag 8.
		if (typeId == 4 && bytePos > 0) {
			System.arraycopy(data, addr, barr, bytePos, colorStride);
			bytePos += colorStride;
			System.arraycopy(data, addr, barr, bytePos, colorStride);
			bytePos += colorStride;
		}
		System.arraycopy(data, addr, barr, bytePos, colorStride);
		bytePos += colorStride;
		System.arraycopy(data, addr, barr, bytePos, colorStride);
		bytePos += colorStride;
		System.arraycopy(data, addr, barr, bytePos, colorStride);
		bytePos += colorStride;
		if (typeId == 3) {
			System.arraycopy(data, addr, barr, bytePos, colorStride);
			bytePos += colorStride;
			System.arraycopy(data, addr, barr, bytePos, colorStride);
			bytePos += colorStride;
		}
		System.arraycopy(data, addr, barr, bytePos, colorStride);
		bytePos += colorStride;
	}

	/**
	 * Fill the color buffer with repeating values.
	 */
	public void setData(final byte[] data) {
		// Fills level * 6 color entries, one per vertex, and leaves bytePos at the end.
		final int dim = level * 6;
		ArrayUtil.fillRepeating(byteData, data, 0, dim);
		bytePos = dim * colorStride;
		flags |= 0x200;
	}

	public void readColors(final int c) {
		// Packs the ARGB value into the shared scratch array in the configured color format.
		ColorUtil.encodeColor(c, colorFormat, colorScratch, 0);
		setData(colorScratch);
	}

	public final void putVertex(final float x0, final float y0, final float x1, final float y1, final float x2, final float y2) {
		final float[] darr = data;
		final short str = stride;
		darr[dataPos] = x0;
		darr[dataPos + 1] = y0;
		// The compound assignment first moves dataPos one vertex ahead, then writes x. Only the
		// first two floats of each vertex are set.
		darr[dataPos += str] = x1;
		darr[dataPos + 1] = y1;
		darr[dataPos += str] = x2;
		darr[dataPos + 1] = y2;
		dataPos += str;
	}

	@Override
	public final void putTriangle(final float x0, final float y0, final float x1, final float y1, final float x2, final float y2, final float x3,
			final float y3, final float x4, final float y4, final float x5, final float y5) {
		putVertex(x0, y0, x2, y2, x4, y4);
		// Even argument pairs go to positions. Odd pairs go to the second stream at offset 0,
		// which then advances writePos.
		putVertices(0, true, x1, y1, x3, y3, x5, y5);
	}

	@Override
	public final void putTriangleSet(final float x00, final float y00, final float x01, final float y01, final float x02, final float y02,
			final float x10, final float y10, final float x11, final float y11, final float x12, final float y12,
			final float x20, final float y20, final float x21, final float y21, final float x22, final float y22) {
		putVertex(x00, y00, x10, y10, x20, y20);
		// Offset 1 is written before offset 0 because only the offset 0 call advances writePos.
		// Swapping them would place the offset 1 triple one group later.
		putVertices(1, false, x02, y02, x12, y12, x22, y22);
		putVertices(0, true, x01, y01, x11, y11, x21, y21);
	}

	public final void putVertices(final int offset, final boolean flush, final float x0, final float y0, final float x1, final float y1, final float x2,
			final float y2) {
		final float[] darr = data;
		final short str = stride;
		// offset * 2 selects the two-float pair within each vertex, starting from writePos.
		int a = writePos + offset * 2;
		darr[a] = x0;
		darr[a + 1] = y0;
		darr[a += str] = x1;
		darr[a + 1] = y1;
		darr[a += str] = x2;
		darr[a + 1] = y2;
		if (flush)
			writePos = (a + str);
	}

	/**
	 * Append the data from the source buffer to this buffer, and optionally
	 * apply a transform to it.
	 */
	public final void append(final VertexBuffer p, final Transform tr) {
		System.arraycopy(p.data, 0, data, dataPos, p.dataPos);
		if (tr != null)
			applyFilter(tr, dataPos, p.getVertexCount());
		dataPos += p.dataPos;
	}


	/**
	 * Images without an alpha channel (RGB, luminance) draw with the default blend.
	 */
	protected final boolean isOpaque(final ImageData image) {
		final int type = image.getType();
		return type == 0 || type == 4;
	}

	protected final boolean usesDefaultBlend(final ImageData image) {
		return isOpaque(image);
	}
}
