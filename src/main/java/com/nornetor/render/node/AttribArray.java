package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.element.RefCountedElement;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.log.Log2;
import com.nornetor.packing.ArrayUtils;

/**
 * A typed array of vertex attribute data, described by its format, its
 * number of components per vertex and its number of vertices.
 */
public abstract class AttribArray extends RefCountedElement {
	protected short byteSize;
	protected short version;
	protected short mode = -1;
	protected short format = -1;
	protected short components;
	protected short vertices;

	protected AttribArray(final RenderContext c, final int typeId, final int bindFlags) {
		super(c, typeId, bindFlags);
		// Mode stays -1 here, because setMode only redefines arrays already in mode 0. configure
		// then treats -1 as 0.
		setMode(0);
	}

	public AttribArray(final AttribArray b) {
		super(b);
		mode = b.mode;
		format = b.format;
		components = b.components;
		vertices = b.vertices;
	}

	protected final RenderDevice getDevice() {
		return ((RenderContext) owner).device;
	}

	public int getDataOffset() {
		return 0;
	}

	public final void configure(final int fmt, final int components, final int vtx) {
		// Nothing is redefined when format, components and vertices are all unchanged.
		if (format != fmt || this.components != components || vertices != vtx) {
			configureWith(fmt, components, vtx, mode == -1 ? 0 : mode);
		}
	}

	/**
	 * Define the array's format and size for the given mode. Existing data is
	 * converted when only the element type changes.
	 */
	protected void configureWith(final int fmt, final int components, final int vtx, final int mode) {
		final int newfmt = getDevice().selectFormat(mode, fmt);
		this.mode = (short) mode;
		// version counts every redefinition.
		++version;
		// flag 32 makes format conversions use the exact copy mode
		if (this.components != components || vertices != vtx) {
			setFlag(32, isSupportedType(newfmt, mode));
			// A size change only re-lays the array; existing contents are not carried over.
			setLayout(newfmt, components, vtx); // recreate due to differing size
		} else if (ArrayUtils.typeCode(newfmt) != ArrayUtils.typeCode(format)) {
			// Must be read before setLayout, which switches the format used to read the old data.
			final Object oldBuffer = copyBuffer();
			final Object newBuffer = ArrayUtils.newArray(newfmt, components * vtx);
			// Flag 32 is decided from the old format because convertAndCopy reads it.
			setFlag(32, isSupportedType(format, mode));
			convertAndCopy(oldBuffer, format, newBuffer, newfmt, getFlags());
			setLayout(newfmt, components, vtx);
			setElements(0, newBuffer, 0, vtx, newfmt);
		} else { // same element type
			if (format != newfmt) {
				format = (short) newfmt;
			}
			setFlag(32, isSupportedType(format, mode));
		}
	}

	protected void setLayout(final int fmt, final int components, final int vtx) {
		format = (short) fmt;
		this.components = (short) components;
		vertices = (short) vtx;
		// byteSize is the unpadded size of one vertex. For example, element size 4 with 3
		// components gives 12. Values above 32767 wrap in the short fields.
		byteSize = (short) getSize(false);
	}

	public final void setMode(final int mode) {
		if (this.mode != mode) {
			// only an array already defined in mode 0 is redefined here
			if (this.mode == 0 && components > 0) {
				configureWith(format, components, vertices, mode);
			} else {
				// An array not yet defined just takes the mode (the constructor's 0, so that
				// setAttribute later redefines it for its attribute).
				this.mode = (short) mode;
			}
		}
	}

	/**
	 * The device this array's context renders with.
	 */
	public final RenderDevice getNative() {
		return ((RenderContext) getOwnerPool()).getDevice();
	}

	public final int getMode() {
		return mode;
	}

	public final int getComponents() {
		return components;
	}

	public final int getVertices() {
		return vertices;
	}

	public final int getTotal() {
		return components * vertices;
	}

	private static boolean isSupportedType(final int fmt, final int mode) {
		return ArrayUtils.typeCode(fmt) == 0 && (mode == 2 || mode == 3);
	}

	public final int getElementSize() {
		return ArrayUtils.elementSize(format);
	}

	public final int getSize(final boolean padded) {
		int size = ArrayUtils.elementSize(format) * components;
		if (padded)
			size += getPadding(size);
		return size;
	}

	protected int getPadding(final int size) {
		return 0;
	}

	public abstract void setBytes(int idx, byte[] src, int offset, int count);

	public abstract void setFloats(int idx, float[] src, int offset, int count);

	public abstract void setShorts(int idx, short[] src, int offset, int count);

	public final void setElements(final int idx, final Object src, final int offset, final int count, final int fmt) {
		final int mt = ArrayUtils.typeCode(format);
		final Object buffer;
		// A source of another element type is converted into a temporary array of this format with
		// the source's length, using flags 0.
		if (ArrayUtils.typeCode(fmt) != mt) {
			buffer = ArrayUtils.newArray(format, ArrayUtils.lengthOf(src));
			convertAndCopy(src, fmt, buffer, format, 0);
		} else
			buffer = src;
		// element type codes: 0 = byte, 1 = short, 2 = int, 4 = float
		switch (mt) {
		case 0:
			setBytes(idx, (byte[]) buffer, offset, count);
			break;
		case 4:
			setFloats(idx, (float[]) buffer, offset, count);
			break;
		case 1:
			setShorts(idx, (short[]) buffer, offset, count);
			break;
		case 2:
			setIntData(idx, (int[]) buffer, offset, count);
			break;
		// Unknown type codes are ignored without writing anything.
		default:
			break;
		}
	}

	public void setIntData(final int idx, final int[] src, final int offset, final int count) {
		Log2.failUnimplemented("VtxArray", "setData", "Integer vertex attrib data is not supported on this platform.");
	}

	public abstract void getBytes(byte[] dst, int offset, int count);

	public abstract void getFloats(float[] dst, int offset, int count);

	public abstract void getShorts(short[] dst, int offset, int count);

	public final void setFrom(final Object dst, final int dstfmt, final int index, final int count) {
		final int mt = ArrayUtils.typeCode(format);

		if (ArrayUtils.typeCode(dstfmt) == mt)
			switch (mt) {
			case 0:
				getBytes((byte[]) dst, index, count);
				break;
			case 4:
				getFloats((float[]) dst, index, count);
				break;
			case 1:
				getShorts((short[]) dst, index, count);
				break;
			case 2:
				getIntData((int[]) dst, index, count);
				break;
			default:
				break;
			}
		else {
			// As above: count vertices from the start, written into dst at index.
			final Object part = ArrayUtils.newArray(dstfmt, components * count);
			convertAndCopy(createBuffer(0, count), format, part, dstfmt, getFlags());
			System.arraycopy(part, 0, dst, index, components * count);
		}
	}

	public void getIntData(final int[] dst, final int index, final int count) {
		Log2.failUnimplemented("VtxArray", "getData", "Integer vertex attrib data is not supported on this platform.");
	}

	public Object createBuffer(final int index, final int count) {
		final Object copy = ArrayUtils.newArray(format, components * count);
		setFrom(copy, format, index, count);
		return copy;
	}

	public Object copyBuffer() {
		return createBuffer(0, vertices);
	}

	public final int getFormat() {
		return format;
	}

	private static void convertAndCopy(final Object src, final int srcFmt, final Object dst, final int dstFmt, final int flags) {
		// Flag 32 selects exact copying. Format 66 on either side selects scaled copying.
		// Otherwise a plain typed copy is used.
		if (BitOps.intersects(flags, 32))
			ArrayUtil.copyConverted(src, srcFmt, dst, dstFmt, CopyMode.MODE_EXACT);
		else if (srcFmt == 66 || dstFmt == 66)
			ArrayUtil.copyConverted(src, srcFmt, dst, dstFmt, CopyMode.MODE_SCALED);
		else
			ArrayUtil.copyIntoTyped(src, dst);
	}

	/**
	 * Lays the array out as count vertices of components elements in format; a platform subclass
	 * allocates its storage here.
	 */
	protected void allocate(final int format, final int components, final int count) {
		setLayout(format, components, count);
	}

	/**
	 * Defines the array for attribute mode with the given element format, size and components.
	 */
	protected void initialize(final int mode, final int format, final int count, final int components) {
		configureWith(format, components, count, mode);
	}

	/**
	 * Frees the storage; runs when the array is disposed.
	 */
	protected void destroy() {
		vertices = 0;
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		destroy();
	}

	protected final RenderDevice getHost() {
		return getDevice();
	}

	/*
	 * Other names the callers use for the members above.
	 */
	public final void setAttribute(final int attribute) {
		setMode(attribute);
	}

	public final void setData(final int idx, final Object src, final int offset, final int count, final int fmt) {
		setElements(idx, src, offset, count, fmt);
	}

	protected final Object getArrayData() {
		return copyBuffer();
	}
}
