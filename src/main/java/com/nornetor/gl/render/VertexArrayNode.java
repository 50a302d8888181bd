/*
 * Vertex attribute array backed by a direct ByteBuffer, read and written through a typed view of
 * format, with byteOffset and stride in bytes locating each element so several arrays can share
 * interleaved data. Storage is either allocated here and handed to BufferUtil.track when replaced
 * or destroyed, or bound from outside through bindBuffer, which sets flag 64 so the buffer is
 * never tracked and installs a listener told of each written byte range. initialize also converts
 * byte color arrays whose component count differs from the host's vertexColorFormat.
 */
package com.nornetor.gl.render;

import com.nornetor.array.IndexPairAction;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.RenderContext;
import com.nornetor.c.buffer.BufferUtil;
import com.nornetor.packing.BitUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

//---------------------------------------------------------------------------

public class VertexArrayNode extends AttribArray {

 //---------------------------------------------------------------------------

 public int 		bufferId = Integer.MIN_VALUE;
 public ByteBuffer 		data;
 private Buffer 	view;
 /**
  * byteOffset and stride are shorts, so values above 32767 wrap: a stride of 40000 is stored as
  * -25536.
  */
 public short 		byteOffset;
 public short 		stride;

 //---------------------------------------------------------------------------

 private IndexPairAction		listener;

 //---------------------------------------------------------------------------

 protected VertexArrayNode(VertexArrayNode resource) {
  super(resource);

  bufferId = resource.bufferId;
  data = BufferUtil.copy(resource.data, getTag());
  view = BufferUtil.asViewBuffer(data, format);
  byteOffset = resource.byteOffset;
  stride = resource.stride;
 }

 //---------------------------------------------------------------------------

 protected VertexArrayNode(RenderContext renderContext, int slot) {
  // 405 is the same node type that NodeFactory maps to this class.
  super(renderContext, 405, slot);
 }

 //---------------------------------------------------------------------------

 @Override
 public Object copy() {
  return new VertexArrayNode(this);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void destroy() {
  super.destroy();

  if (data != null) {
   // flag 64 marks an externally supplied buffer that is not released here
   if (!isFlagSet(64))
    BufferUtil.track(data);

   data = null;
   view = null;
  }
 }

 //---------------------------------------------------------------------------

 @Override
 protected void initialize(int dataMode, int dataType, int count, int stride) {
  super.initialize(dataMode, dataType, count, stride);

  EglHost eglHost = (EglHost)getHost();
  // For mode 3 with dataType 3, a byte array whose components differ from the expected count is
  // converted: with 3 components and 4 expected, a new array of 4 * count bytes is filled, storage
  // is reallocated and the converted bytes are written from offset 0.
  if (mode == 3) {
   int expectedFormat = eglHost.getBuffer().getInt("vertexColorFormat");
   int expectedComponents = ColorUtil.componentCount(expectedFormat);

   if ((components != expectedComponents) && (dataType == 3)) {
    byte src_array[] = (byte[])getArrayData();
    byte dst_array[] = new byte[expectedComponents * count];

    ColorUtil.convert(src_array, 0, 0, dst_array, 0, expectedFormat, count);
    allocate(format, expectedComponents, count);

    setBytes(0, dst_array, 0, count);
   }
  }

  // bufferId is resolved last, from the format in effect after any conversion.
  bufferId = eglHost.getBufferId(format);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void allocate(int resourceType, int dataType, int count) {
  super.allocate(resourceType, dataType, count);

  // An externally bound buffer (flag 64) is kept, and only the base allocation runs.
  if (!isFlagSet(64))
   setBuffer(BufferUtil.allocateElements(resourceType, dataType*count, getTag()), 0, components * getElementSize(), false);
 }

 //---------------------------------------------------------------------------

 private void setBuffer(ByteBuffer dataBuffer, int dataOffset, int dataSize, boolean weakReference) {
  // The old buffer's ownership is judged by the current flag 64 before setFlag replaces it at the
  // end, so a bound buffer is never tracked.
  if (data != null) {
   if (!isFlagSet(64))
   BufferUtil.track(data);
  }

  data = dataBuffer;
  if (data == null) {
   view = null;
  }
  else {
   view = BufferUtil.asViewBuffer(data, format);

   // Offset and stride change only for a non-null buffer; binding null keeps the old values.
   byteOffset = (short)dataOffset;
   stride = (short)dataSize;
  }

  setFlag(64, weakReference);
 }

 //---------------------------------------------------------------------------

 public final void bindBuffer(ByteBuffer dataBuffer, int dataOffset, int dataSize, IndexPairAction updateCallback) {
  ((Buffer)dataBuffer).rewind();

  // The buffer is rewound before a view is taken, and weakReference true sets flag 64 so destroy
  // and later replacement leave it alone.
  setBuffer(dataBuffer, dataOffset, dataSize, true);

  listener = updateCallback;
 }

 //---------------------------------------------------------------------------

 @Override
 public final int getDataOffset() {
  return byteOffset;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setBytes(int offset, byte sourceArray[], int dataOffset, int count) {
  // offset is in bytes relative to the element area and byteOffset is added; the listener gets
  // that start and a length of (count - 1) * stride + byteSize, so count 3, stride 16 and byteSize
  // 12 give 44 bytes.
  offset += byteOffset;

  BufferUtil.putBytes((ByteBuffer)view, sourceArray, dataOffset, components, stride, offset, count);

  if (listener != null)
   listener.apply(offset, (count -1) * stride + byteSize);

  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setShorts(int offset, short sourceArray[], int dataOffset, int count) {
  offset += byteOffset;

  // Short views count in 2-byte units, so byte offset 8 with stride 12 becomes index 4 and stride
  // 6; offsets and strides that are not multiples of 2 are truncated.
  BufferUtil.putShorts((ShortBuffer)view, sourceArray, dataOffset, components, stride/2, offset/2, count);

  if (listener != null)
   listener.apply(offset, (count -1) * stride + byteSize);

  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setIntData(int offset, int sourceArray[], int dataOffset, int count) {
  offset += byteOffset;

  // Int and float views use 4-byte units in the same way.
  BufferUtil.putInts((IntBuffer)view, sourceArray, dataOffset, components, stride/4, offset/4, count);

  if (listener != null)
   listener.apply(offset, (count -1) * stride + byteSize);

  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setFloats(int offset, float sourceArray[], int dataOffset, int count) {
  offset += byteOffset;

  BufferUtil.putFloats((FloatBuffer)view, sourceArray, dataOffset, components, stride/4, offset/4, count);

  if (listener != null)
   listener.apply(offset, (count -1) * stride + byteSize);

  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void getBytes(byte destArray[], int dataOffset, int count) {
  // Reads always start at byteOffset; there is no caller offset.
  BufferUtil.getBytes((ByteBuffer)view, destArray, dataOffset, components, stride, byteOffset, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void getShorts(short destArray[], int dataOffset, int count) {
  BufferUtil.getShorts((ShortBuffer)view, destArray, dataOffset, components, stride/2, byteOffset/2, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void getIntData(int destArray[], int dataOffset, int count) {
  BufferUtil.getInts((IntBuffer)view, destArray, dataOffset, components, stride/4, byteOffset/4, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void getFloats(float destArray[], int dataOffset, int count) {
  BufferUtil.getFloats((FloatBuffer)view, destArray, dataOffset, components, stride/4, byteOffset/4, count);
 }

 //---------------------------------------------------------------------------

 @Override
 protected final int getPadding(int dataSize) {
  return BitUtils.alignPadding(dataSize, 4);
 }
}
