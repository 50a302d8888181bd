/*
 * Index buffer that keeps its data in a direct ByteBuffer and reads and writes it through a typed
 * view built from format. allocate creates the storage, initialize resolves bufferId through the
 * host's type mapping, and each setter bumps version so users can tell the data changed. A
 * replaced or destroyed buffer is handed to BufferUtil.track rather than simply dropped.
 */
package com.nornetor.gl.render;

import com.nornetor.render.node.IndexBuffer;
import com.nornetor.render.node.RenderContext;
import com.nornetor.c.buffer.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

//---------------------------------------------------------------------------

public class ByteBufferNode extends IndexBuffer {

 //---------------------------------------------------------------------------

 public int 		bufferId = Integer.MIN_VALUE;
 /**
  * BufferNode uploads this buffer whole; bufferView is the same memory seen as bytes, shorts or
  * ints according to format.
  */
 public ByteBuffer buffer;
 private Buffer	bufferView;

 //---------------------------------------------------------------------------

 protected ByteBufferNode(ByteBufferNode resource) {
  super(resource);

  bufferId = resource.bufferId;
  buffer = BufferUtil.copy(resource.buffer, getTag());
  // A new view is built over whatever BufferUtil.copy returns, since an NIO view belongs to one
  // buffer.
  bufferView = BufferUtil.asViewBuffer(buffer, format);
 }

 //---------------------------------------------------------------------------

 protected ByteBufferNode(RenderContext renderContext, int slot) {
  super(renderContext, slot);
 }

 //---------------------------------------------------------------------------

 @Override
 public Object copy() {
  return new ByteBufferNode(this);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void destroy() {
  super.destroy();

  if (buffer != null) {
   BufferUtil.track(buffer);
   buffer = null;
   bufferView = null;
  }
 }

 //---------------------------------------------------------------------------

 @Override
 protected void initialize(int resourceType, int dataType, int count, int flags) {
  super.initialize(resourceType, dataType, count, flags);

  // Until this runs bufferId stays Integer.MIN_VALUE; the value is the host's mapDataType result
  // for format.
  bufferId = ((EglHost)getHost()).getBufferId(format);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void allocate(int resourceType, int dataType, int count) {
  super.allocate(resourceType, dataType, count);

  setBuffer(BufferUtil.allocateElements(resourceType, dataType*count, getTag()), 0, components * getElementSize());
 }

 //---------------------------------------------------------------------------

 private void setBuffer(ByteBuffer intBuffer, int dataOffset, int dataSize) {
  // The old buffer, if any, goes to BufferUtil.track before the new one replaces it; a null buffer
  // clears the view as well.
  if (buffer != null)
   BufferUtil.track(buffer);

  buffer = intBuffer;

  if (buffer == null) {
   bufferView = null;
  }
  else {
   bufferView = BufferUtil.asViewBuffer(buffer, format);
  }
 }

 //---------------------------------------------------------------------------

 @Override
 public void setBytes(int offset, byte sourceArray[], int dataOffset, int count) {
  ((ByteBuffer)bufferView.position(offset)).put(sourceArray, dataOffset, count);

  // version changes only after the put returns; offset counts view elements, so setBytes(4, src,
  // 0, 2) fills bytes 4 and 5, and a view of another type makes the cast throw ClassCastException.
  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setShorts(int offset, short sourceArray[], int dataOffset, int count) {
  ((ShortBuffer)bufferView.position(offset)).put(sourceArray, dataOffset, count);

  // Here the view must be a ShortBuffer; offset 3 with count 2 fills shorts 3 and 4.
  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setInts(int offset, int sourceArray[], int dataOffset, int count) {
  ((IntBuffer)bufferView.position(offset)).put(sourceArray, dataOffset, count);

  // Same rule with an IntBuffer view.
  ++version;
 }

 //---------------------------------------------------------------------------

 @Override
 public void getBytes(byte destArray[], int dataOffset, int count) {
  ((ByteBuffer)bufferView.rewind()).get(destArray, dataOffset, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void getShorts(short destArray[], int dataOffset, int count) {
  ((ShortBuffer)bufferView.rewind()).get(destArray, dataOffset, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void getInts(int destArray[], int dataOffset, int count) {
  ((IntBuffer)bufferView.rewind()).get(destArray, dataOffset, count);
 }
}
