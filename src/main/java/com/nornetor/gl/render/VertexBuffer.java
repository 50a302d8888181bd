/*
 * NodeGroup whose vertex attributes are packed into one interleaved direct ByteBuffer and mirrored
 * in a GL buffer whose id is held through setValue and getValue. getComponents builds the
 * interleaved buffer on first need, and that step rebinds each attribute array onto its region of
 * every stride. Writes widen a dirty byte range through apply(offset, length). applyTo uploads the
 * whole buffer while the id is -1, afterwards only the dirty range, and then issues
 * drawPrimitivesIndexed. The host tracks each instance through addBuffer and removeBuffer.
 */
package com.nornetor.gl.render;

import com.nornetor.array.IndexPairAction;
import com.nornetor.buffer.IntValue;
import com.nornetor.c.buffer.BufferUtil;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.util.NodeRefs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class VertexBuffer extends NodeGroup implements IndexPairAction, IntValue {
   private ByteBuffer byteBuffer;
   private Buffer floatView;
   private EglHost renderer;
   /**
    * -1 means no GL id yet; applyTo then uploads the whole buffer.
    */
   private int bufferId;
   private int componentCount;
   /**
    * dirtyStart and dirtyEnd bound the inclusive byte range awaiting upload; the empty state is
    * start = capacity and end = -1, so any apply call lowers start and raises end.
    */
   private int dirtyStart;
   private int dirtyEnd;

   public VertexBuffer(RenderContext rc, int primitiveType) {
      super(rc, primitiveType);
      this.renderer = (EglHost)rc.getDevice();
      this.bufferId = -1;
      this.renderer.addBuffer(this);
   }

   protected VertexBuffer(VertexBuffer copy) {
      super(copy);
      this.renderer = copy.renderer;
      this.componentCount = copy.componentCount;
      // The copy gets its own byte buffer and id -1, so its first applyTo uploads a separate GL
      // buffer; floatView stays null until setDataUnsupported creates it.
      this.byteBuffer = BufferUtil.copy(copy.byteBuffer, this.getTag());
      this.dirtyStart = copy.dirtyStart;
      this.dirtyEnd = copy.dirtyEnd;
      this.bufferId = -1;
      this.renderer.addBuffer(this);
   }

   @Override
   protected void onDispose() {
      super.onDispose();
      // Only an instance that has a GL id calls setCurrentBuffer with false.
      if (this.bufferId != -1) {
         this.renderer.setCurrentBuffer(this, false);
      }

      if (this.byteBuffer != null) {
         BufferUtil.track(this.byteBuffer);
         this.byteBuffer = null;
         this.floatView = null;
      }

      this.renderer.removeBuffer(this);
   }

   @Override
   public Object copy() {
      return new VertexBuffer(this);
   }

   @Override
   public void setValue(int value) {
      this.bufferId = value;
   }

   @Override
   public final int getValue() {
      return this.bufferId;
   }

   @Override
   public void flush() {
      super.flush();
   }

   @Override
   protected void applyTo(RenderTarget state) {
      RenderState glState = (RenderState)state;
      // First use builds the interleaved buffer if it is missing, binds slot 0 after
      // setCurrentBuffer, uploads all capacity bytes and marks the range clean.
      if (this.bufferId == -1) {
         if (this.byteBuffer == null) {
            this.getComponents();
         }

         int byteCount = this.byteBuffer.capacity();
         this.renderer.setCurrentBuffer(this, true);
         glState.setSlot(0, this.bufferId);
         glState.uploadBuffer(0, this.byteBuffer, byteCount, this.renderer.getUsage(128));
         this.dirtyStart = byteCount;
         this.dirtyEnd = -1;
         this.vertexCount = 0;
      } else {
         glState.setSlot(0, this.bufferId);
      }

      // Later changes upload only the inclusive dirty range: start 16 and end 47 send 32 bytes
      // from offset 16.
      if (this.dirtyEnd != -1) {
         glState.uploadBufferStrided(0, this.byteBuffer, this.dirtyStart, this.dirtyEnd - this.dirtyStart + 1, this.renderer.getUsage(128));
         this.dirtyStart = this.byteBuffer.capacity();
         this.dirtyEnd = -1;
         this.vertexCount = 0;
      }

      glState.drawPrimitivesIndexed((VertexArrayNode[])this.primitives, this.baseTransform, this.boneTransforms, this.componentCount);
   }

   @Override
   public void setInterleavedUnsupported() {
      // size is the summed per-vertex byte size and serves as both stride and componentCount; a
      // header value of 100 with size 32 gives a 3200-byte buffer.
      int size = this.sumPrimitiveCounts(true);
      ByteBuffer buf = BufferUtil.allocate(this.getHeaderValue() * size, this.getTag());
      this.byteBuffer = buf;
      this.floatView = buf;
      this.componentCount = size;
      this.dirtyStart = buf.capacity();
      this.dirtyEnd = -1;
      this.vertexCount = 0;
      this.layoutAttributes(buf, size);
   }

   @Override
   public boolean isDirect() {
      return this.byteBuffer != null;
   }

   private void layoutAttributes(ByteBuffer buf, int stride) {
      int offset = 0;
      int i = 0;

      // Attributes sit back to back inside each stride: the first at offset 0, the next at the
      // first's size, and so on.
      for(int n = this.primitives.length; i < n; ++i) {
         VertexArrayNode node = (VertexArrayNode)this.primitives[i];
         VertexArrayNode prepared = this.prepareAttribute(node, buf, offset, stride);
         if (prepared != node) {
            // A copied array replaces the original in primitives through NodeRefs.replace.
            this.primitives[i] = (AttribArray)NodeRefs.replace(this, prepared, node);
         }

         offset += prepared.getSize(true);
      }

      ((Buffer)buf).rewind();
   }

   private VertexArrayNode prepareAttribute(VertexArrayNode node, ByteBuffer buf, int offset, int stride) {
      VertexArrayNode attrArray;
      // Arrays with more than one reference are copied before rebinding; a sole reference is
      // rebound in place.
      if (node.getRefCount() > 1) {
         attrArray = (VertexArrayNode)node.copy();
      } else {
         attrArray = node;
      }

      // The current contents are saved before bindBuffer points the array into buf, then written
      // back through setElements so they land in the interleaved layout.
      Object tmp = attrArray.copyBuffer();
      attrArray.bindBuffer(buf, offset, stride, this);
      attrArray.setElements(0, tmp, 0, attrArray.getVertices(), attrArray.getFormat());
      return attrArray;
   }

   // Grows the pending upload range so that it covers the given bytes.
   @Override
   public void apply(int offset, int length) {
      if (offset < this.dirtyStart) {
         this.dirtyStart = offset;
      }

      // The end is inclusive: offset 8 with length 12 raises dirtyEnd to at least 19.
      offset += length - 1;
      if (offset > this.dirtyEnd) {
         this.dirtyEnd = offset;
      }

   }

   @Override
   public void setDataUnsupported(int offset, float[] src, int srcOffset, int count) {
      FloatBuffer view;
      // floatView starts as the ByteBuffer itself, so the first call replaces it with a float view
      // of the same bytes.
      if (this.floatView instanceof FloatBuffer) {
         view = (FloatBuffer)this.floatView;
      } else {
         view = (FloatBuffer)BufferUtil.asViewBuffer(this.byteBuffer, 4);
         this.floatView = view;
      }

      ((Buffer)view).position(offset / 4);
      // offset is in bytes and the view counts floats, so with componentCount 32 and count 2 this
      // writes 16 floats and marks 64 bytes dirty.
      view.put(src, srcOffset, this.componentCount * count / 4);
      this.apply(offset, this.componentCount * count);
   }

   @Override
   public void getComponents() {
      super.getComponents();
      // isDirect only checks that the byte buffer exists, so the interleaved layout is built once.
      if (!this.isDirect()) {
         this.setInterleavedUnsupported();
      }

   }

   @Override
   public final int getTotalSize() {
      // vertexCount is set to 0 whenever the layout is built or data is uploaded, so this returns
      // 0 right after those steps.
      return this.vertexCount * this.componentCount;
   }
}
