/*
 * Draws an indexed primitive from a ByteBufferNode's data through the GL RenderState, and exposes
 * an int index through IntValue, the interface the host's buffer cache takes. Both constructors
 * register the node with the EglHost and destroy unregisters it, so destroyContext can reach every
 * live node. handle is filled only by setUsage or copied from another node, and drawTo passes it
 * to drawElements as its mode.
 */
package com.nornetor.gl.render;

import com.nornetor.buffer.IntValue;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;

import java.nio.ByteBuffer;

//---------------------------------------------------------------------------

public class BufferNode extends RenderNode implements IntValue {

 //---------------------------------------------------------------------------

 private EglHost			host;

 //---------------------------------------------------------------------------

 private int 		handle;
 /**
  * Value exchanged through IntValue; -1 means none is assigned, and drawTo compares it with
  * bufferBindings[1] to decide whether to rebind.
  */
 private int		index;

 //---------------------------------------------------------------------------

 public BufferNode(RenderContext renderContext) {
  super(renderContext);

  host = (EglHost)renderContext.getDevice();

  index = -1;

  host.addBuffer(this);
 }

 //---------------------------------------------------------------------------

 protected BufferNode(BufferNode that) {
  super(that);

  host = that.host;
  handle = that.handle;

  // The copy shares the source's handle but starts with no index of its own.
  index = -1;

  host.addBuffer(this);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void destroy() {
  super.destroy();

  // Only a node that holds an index goes back through the host's secondary cache before it leaves
  // the pool.
  if (index != -1)
   host.setCurrentBuffer(this, false);

  host.removeBuffer(this);
 }

 //---------------------------------------------------------------------------

 @Override
 public Object copy() { 
  return new BufferNode(this);
 }

 //---------------------------------------------------------------------------

 @Override
 public void setUsage(int itemUsage) {
  super.setUsage(itemUsage);

  handle = host.queryIntAttribute(itemUsage);
 }

 //---------------------------------------------------------------------------

 @Override
 public void setValue(int value) {
  index = value;
 }

 //---------------------------------------------------------------------------

 @Override
 public final int getValue() {
  return index;
 }

 //---------------------------------------------------------------------------

 public final ByteBuffer getBuffer() {
  return ((ByteBufferNode)buffer).buffer;
 }

 //---------------------------------------------------------------------------

 @Override
 public final void drawTo(RenderTarget renderState) {
  if (buffer == null) {
   renderState.drawUnbuffered(offset, buffer, indexArray);
  }
  else {
   RenderState buffer_state = (RenderState) renderState;

   int buffer_id = ((ByteBufferNode)buffer).bufferId;

   // Slot 1 is rebound only when its recorded binding differs from this node's index; with no
   // index yet, the node first goes through the host's secondary cache, then the slot is bound and
   // the whole buffer uploaded.
   if (buffer_state.bufferBindings[1] != index) {
    if (index == -1) {
     ByteBuffer buffer = this.getBuffer();

     host.setCurrentBuffer(this, true);

     buffer_state.setSlot(1, index);
     buffer_state.uploadBuffer(1, buffer, buffer.capacity(), buffer_id);
    }
    else {
     buffer_state.setSlot(1, index);
    }
   }

   buffer_state.drawElements(handle, this.buffer.getCount(), buffer_id, indexArray);
  }
 }
}
