/*
 * Fixed-function GL10 renderer under RenderState that sends geometry, lights, materials, fog,
 * depth/blend settings and textures to GL while caching what is already bound. The per-object
 * state classes (MaterialState2, DepthBlendState, FogState, RenderFlagsState, TextureEnvState) are
 * applied only when their reference differs from the matching cached field, and invalidateCaches
 * swaps those caches for placeholders so the next apply reissues its calls. A frame runs prepare
 * (full reset), applyCamera (view matrix pushed), drawPrimitives (client arrays), drawElements or
 * drawIndexed (flushState, then draw), and finish (camera matrix popped). matrixMode mirrors the
 * GL matrix mode so that repeated glMatrixMode calls can be skipped.
 */
package com.nornetor.gl.fixed;

import com.nornetor.c.flags.BitOps;
import com.nornetor.gl.render.IndexNode;
import com.nornetor.gl.render.RenderState;
import com.nornetor.gl.render.VertexArrayNode;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.IndexBuffer;
import com.nornetor.render.node.LightSlot;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.RenderParams;
import com.nornetor.render.node.Spotlight;

import com.nornetor.render.node.Surface2;
import com.nornetor.render.state.AttributeFactory;
import com.nornetor.render.state.ColorAttributes;
import com.nornetor.render.state.MaterialBase;
import com.nornetor.render.state.PointAttributes;
import com.nornetor.render.state.StencilAttributes;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlRenderer extends RenderState {
   /**
    * These scratch buffers are static, so every instance shares them and each call overwrites what
    * the previous one left.
    */
   private static final float[] tmpMatrix = new float[16];
   private static final Vector3 tmpVector3 = new Vector3();
   private static final float[] tmpColor = ColorUtil.createFloatArray(2);
   protected GL10 gl;
   /**
    * Material now in effect; null means the no-material path, so the next non-null material
    * enables 2896 again.
    */
   private MaterialBase currentMaterial;
   /**
    * Last material whose values were written to GL; apply receives the comparison with it as its
    * sameMaterial argument.
    */
   private MaterialBase lastMaterial;
   /**
    * Last FogState whose parameters were sent, so going from no fog back to the same fog skips
    * apply.
    */
   private PointAttributes lastFog;
   /**
    * True while the matrix pushed by applyCamera sits on the stack; applyTransform pops back to it
    * for each object, and finish pops it.
    */
   private boolean matrixPushed;
   /**
    * Mirror of the last glMatrixMode value sent; any glMatrixMode call made elsewhere must update
    * it, or applyMatrix and applyTransform will skip a needed switch.
    */
   protected int matrixMode = 5888;
   private final MaterialBase defaultMaterial;

   public GlRenderer(GlRenderer2 factory) {
      super(factory);
      // Three fixed slots for the position, normal and colour arrays of drawPrimitives, followed
      // by one slot per texture unit at index 3 + unit.
      this.slotNodes = new AttribArray[this.textureUnitCount + 3];
      // Id 411 is the one StateFactory maps to MaterialState2; invalidateCaches uses this object
      // as a placeholder.
      this.defaultMaterial = (MaterialBase)((AttributeFactory)factory.getRenderContext()).createElement(411);
   }

   protected void setGL(GL10 gl) {
      this.gl = gl;
   }

   @Override
   protected void resetState() {
      super.resetState();
      // Bit 64 of the computed flags decides whether 3024 starts enabled.
      int stateFlags = this.computeStateFlags();
      this.gl.glLightModelfv(2899, DEFAULT_COLOR, 0);
      if (BitOps.intersects(stateFlags, 64)) {
         this.gl.glEnable(3024);
      } else {
         this.gl.glDisable(3024);
      }

      this.gl.glDisable(3089);
      // blendEnabled mirrors the 3089 capability that setScissor toggles, so it is cleared here
      // together with the glDisable above.
      this.blendEnabled = false;
      this.gl.glEnable(2896);
      this.gl.glDisable(2977);
      this.gl.glEnable(32826);

      // Lights 16384 + i are disabled alongside their slot reset, using the same numbering as
      // applyLight and updateLights.
      for(int i = 0; i < this.lightSlotCount; ++i) {
         this.gl.glDisable(16384 + i);
         this.lightSlots[i].reset();
      }

      this.gl.glDisable(2896);
      this.clearColor = -16777216;
      this.setActiveUnit(-1);
      // enabled mirrors capability 2903, which setColorMaterial toggles; the flag and the glEnable
      // are set together so its first comparison is correct.
      this.enabled = true;
      this.gl.glEnable(2903);
      // Each cached reference is cleared while its class restores GL defaults, so the next apply
      // call for each kind sees a change and issues its calls.
      this.currentMaterial = null;
      this.lastMaterial = null;
      MaterialState2.applyDefault(this.gl);
      this.currentDepthState = null;
      DepthBlendState.reset(this.gl);
      this.currentFog = null;
      this.lastFog = null;
      FogState.resetFog(this.gl);
      this.currentShader = null;
      RenderFlagsState.applyDefaults(this.gl);
      this.gl.glMatrixMode(5888);
      this.matrixMode = 5888;
      this.gl.glDisableClientState(32884);
      this.gl.glDisableClientState(32885);
      this.gl.glDisableClientState(32886);
      this.gl.glDisableClientState(32888);
      this.resetTextureUnits();
      this.gl.glDisable(2960);
   }

   @Override
   protected void resetTextureUnits() {
      // Counting down leaves unit 0 as both the active and the client-active unit, which matches
      // flags = 0 below.
      for(int i = this.textureUnitCount - 1; i >= 0; --i) {
         int tu = 33984 + i;
         RenderParams rp = this.vertexAttributes[i];
         this.gl.glActiveTexture(tu);
         this.gl.glDisable(3553);
         this.gl.glClientActiveTexture(tu);
         this.gl.glDisableClientState(32888);
         rp.reset();
      }

      // flags holds the index of the active texture unit and is compared in bindTextures and
      // flushState before glActiveTexture.
      this.flags = 0;
   }

   @Override
   protected void invalidateCaches(int mask) {
      super.invalidateCaches(mask);
      // Caches that hold a value get a non-null placeholder instead of null, so the next apply
      // sees a different reference and uploads again without taking the re-enable path.
      if (this.currentMaterial != null) {
         this.currentMaterial = this.defaultMaterial;
      }

      this.lastMaterial = null;

      if (this.currentShader != null) {
         this.currentShader = this.matrixCache;
      }

      if (this.currentDepthState != null) {
         this.currentDepthState = this.lightCache;
      }

      if (this.currentFog != null) {
         this.currentFog = this.textureCache;
      }

      this.lastFog = null;

      // Slots already in use keep a marker: the first three get scratchNode, so drawPrimitives
      // does not enable their client states again, while texture slots go to null because
      // resetTextureUnits disables their client state.
      for(int i = 0; i < this.slotNodes.length; ++i) {
         if (this.slotNodes[i] != null) {
            this.slotNodes[i] = i < 3 ? this.scratchNode : null;
         }
      }

      this.resetTextureUnits();
   }

   @Override
   protected void applyCamera(PerspectiveCamera camera, RotatableTransform transform) {
      super.applyCamera(camera, transform);
      // Any earlier camera entry is popped first, so the stack holds at most one pushed camera
      // matrix.
      if (this.matrixPushed) {
         this.gl.glMatrixMode(5888);
         this.gl.glPopMatrix();
      }

      // The view matrix is loaded and then pushed, keeping a saved copy that applyTransform
      // returns to for each object.
      this.applyMatrix(this.gl, 5888, this.viewTransform, (UniformScaleTransform)null);
      this.gl.glPushMatrix();
      this.matrixPushed = true;
   }

   @Override
   protected void setViewport(int x, int y, int width, int height) {
      super.setViewport(x, y, width, height);
      // gl is still null before setGL, and in that case only the superclass records the viewport.
      if (this.gl != null) {
         this.gl.glViewport(x, y, width, height);
      }

   }

   @Override
   public void clear(int flags, int sides) {
      // Bit 1 of sides clears colour using the packed colour in flags, and bit 2 adds 256; with
      // sides 3 the mask is 16384 | 256, and with neither bit glClear still runs with mask 0.
      int mask = 0;
      if ((sides & 1) != 0) {
         ColorUtil.unpackColor(flags, 2, tmpColor, 0);
         this.gl.glClearColor(tmpColor[0], tmpColor[1], tmpColor[2], tmpColor[3]);
         mask = 16384;
      }

      if ((sides & 2) != 0) {
         mask |= 256;
      }

      this.gl.glClear(mask);
   }

   @Override
   public void setScissor(float x, float y, float width, float height) {
      super.setScissor(x, y, width, height);
      Rect2D bounds = this.clipBounds;
      // A box the full size of clipBounds turns 3089 off instead of clipping; x and y are not
      // compared.
      if (width == bounds.width && height == bounds.height) {
         if (this.blendEnabled) {
            this.gl.glDisable(3089);
            this.blendEnabled = false;
         }
      } else {
         // GL measures the scissor box from the bottom edge.
         float top = y + height;
         // With bounds.height 480, y 10 and height 100, top is 110 and the GL y is 370.
         float bottom = bounds.height - top;
         if (!this.blendEnabled) {
            this.gl.glEnable(3089);
            this.blendEnabled = true;
         }

         // The float values are truncated toward zero by the int casts.
         this.gl.glScissor((int)x, (int)bottom, (int)width, (int)height);
      }

   }

   @Override
   protected void applyLight(LightSlot lightSlot, RotatableTransform transform) {
      ((LightState)lightSlot.light).apply(this, this.gl, transform, 16384 + lightSlot.index);
   }

   @Override
   protected void updateLights(int flags) {
      int i = 0;

      for(int n = this.lightSlots.length; i < n; ++i) {
         LightSlot slot = this.lightSlots[i];
         Spotlight light = slot.light;
         // A slot is active only within the first enabledLightCount slots, with a light that
         // matches flags under mask 6 and has flag 1024; GL is touched only when this result
         // differs from slot.active.
         boolean active = i < this.enabledLightCount && light != null && light.matchesFlags(6, flags) && light.hasAnyFlag(1024);
         if (active != slot.active) {
            slot.active = active;
            if (active) {
               this.gl.glEnable(16384 + i);
            } else {
               this.gl.glDisable(16384 + i);
            }
         }
      }

   }

   /**
    * MaterialState calls this with alpha scaled to 0..1. A null material disables 2896 if a
    * material was in effect and turns colour material on. A non-null one enables 2896 when coming
    * from null, and it is written again unless it equals lastMaterial with unchanged alpha while a
    * material was already in effect. A material whose isEnabled is true uses colour material
    * instead of uploading its values.
    */
   void applyMaterial(MaterialBase shader, float alpha) {
      MaterialState2 look = (MaterialState2)shader;
      boolean alphaDirty = look == null ? false : look.setAlpha(alpha);
      if (look != this.currentMaterial || alphaDirty) {
         boolean newlyEnabled = this.currentMaterial == null;
         if (look == null) {
            if (!newlyEnabled) {
               this.gl.glDisable(2896);
            }

            this.setColorMaterial(true);
         } else {
            if (newlyEnabled) {
               this.gl.glEnable(2896);
            }

            boolean sameMaterial = look == this.lastMaterial;
            if (newlyEnabled || !sameMaterial || alphaDirty) {
               if (look.isEnabled()) {
                  this.setColorMaterial(true);
               } else {
                  this.setColorMaterial(false);
                  look.apply(this.gl, sameMaterial);
               }

               this.lastMaterial = look;
            }
         }

         this.currentMaterial = look;
      }

   }

   /**
    * GL is called only when value differs from the cached enabled flag.
    */
   private void setColorMaterial(boolean value) {
      if (value != this.enabled) {
         this.enabled = value;
         if (value) {
            this.gl.glEnable(2903);
         } else {
            this.gl.glDisable(2903);
         }
      }

   }

   /**
    * A null look restores the RenderFlagsState defaults; any other value must be a
    * RenderFlagsState.
    */
   void applyShader(StencilAttributes look) {
      if (look != this.currentShader) {
         if (look == null) {
            RenderFlagsState.applyDefaults(this.gl);
         } else {
            ((RenderFlagsState)look).apply(this.gl);
         }

         this.currentShader = look;
      }

   }

   /**
    * look is cast without a null check, so callers must pass a DepthBlendState; MaterialState
    * passes defaultColor when it has none.
    */
   void applyDepthState(ColorAttributes look) {
      if (look != this.currentDepthState) {
         ((DepthBlendState)look).apply(this);
         this.currentDepthState = look;
      }

   }

   /**
    * A null look disables 2912. For a non-null look, 2912 is enabled only when coming from null,
    * and apply runs only if look differs from lastFog.
    */
   void applyFogState(PointAttributes look) {
      if (look != this.currentFog) {
         if (look == null) {
            this.gl.glDisable(2912);
         } else {
            if (this.currentFog == null) {
               this.gl.glEnable(2912);
            }

            if (look != this.lastFog) {
               ((FogState)look).apply(this.gl);
               this.lastFog = look;
            }
         }

         this.currentFog = look;
      }

   }

   /**
    * units may be null to unbind every unit; otherwise it needs at least textureUnitCount entries.
    * A unit that already holds the same Surface2 is skipped. Otherwise the active unit is switched
    * only when needed, and either texturing is disabled or the texture matrix reference, the bound
    * texture and the environment are updated, each only when it changed. rp.dirty tells flushState
    * to reload that unit's texture matrix.
    */
   public void bindTextures(Surface2[] units) {
      for(int i = 0; i < this.textureUnitCount; ++i) {
         RenderParams rp = this.vertexAttributes[i];
         Surface2 look = units == null ? null : units[i];
         if (rp.primitive != look) {
            if (i != this.flags) {
               this.gl.glActiveTexture(33984 + i);
               this.flags = i;
            }

            if (look == null) {
               this.gl.glDisable(3553);
               rp.textureRef = null;
               rp.dirty = true;
            } else {
               RotatableTransform texture = (RotatableTransform)look.getTexture();
               if (rp.textureRef != texture) {
                  rp.textureRef = texture;
                  rp.dirty = true;
               }

               if (rp.primitive == null) {
                  this.gl.glEnable(3553);
               }

               com.nornetor.render.node.RenderState texState = look.getRenderState();
               if (texState != rp.state) {
                  // Render states without flag 32 are reported to host.markUsed before they are
                  // bound.
                  if (!texState.hasFlag(32)) {
                     this.host.markUsed(texState);
                  }

                  // The GL texture name is the index held by the render state as an IndexNode.
                  this.gl.glBindTexture(3553, ((IndexNode)texState).index);
                  rp.state = texState;
               }

               ((TextureEnvState)look).apply(this.gl);
            }

            rp.primitive = look;
         }
      }

   }

   @Override
   protected void drawPrimitives(VertexArrayNode[] attributes, UniformScaleTransform transform, UniformScaleTransform[] transforms) {
      // Any binding left in slot 0 is set back to 0 first, since the pointer calls below pass
      // client Buffers.
      if (this.bufferBindings[0] != 0) {
         this.setSlot(0, 0);
      }

      int next;
      // Attributes are read in a fixed order by mode: 1 positions, 2 normals, 3 colours, then one
      // per texture unit. The first three groups are optional and next advances only past those
      // present. Client states change only when slotNodes shows a switch between present and
      // absent.
      if (attributes[0].getMode() == 1) {
         if (this.slotNodes[0] == null) {
            this.gl.glEnableClientState(32884);
         }

         next = 1;
         VertexArrayNode node = attributes[0];
         // bufferId carries the GL data type argument here, and rewind makes the pointer start at
         // position 0.
         this.gl.glVertexPointer(node.getComponents(), node.bufferId, 0, ((Buffer)node.data).rewind());
         // slotCount is the vertex count that drawElements uses when it draws without indices.
         this.slotCount = node.getVertices();
         this.slotNodes[0] = node;
      } else {
         if (this.slotNodes[0] != null) {
            this.gl.glDisableClientState(32884);
         }

         next = 0;
         this.slotNodes[0] = null;
      }

      if (next < attributes.length && attributes[next].getMode() == 2) {
         if (this.slotNodes[1] == null) {
            this.gl.glEnableClientState(32885);
         }

         VertexArrayNode node = attributes[next++];
         this.gl.glNormalPointer(node.bufferId, 0, ((Buffer)node.data).rewind());
         this.slotNodes[1] = node;
      } else {
         if (this.slotNodes[1] != null) {
            this.gl.glDisableClientState(32885);
         }

         this.slotNodes[1] = null;
      }

      if (next < attributes.length && attributes[next].getMode() == 3) {
         if (this.slotNodes[2] == null) {
            this.gl.glEnableClientState(32886);
         }

         VertexArrayNode node = attributes[next++];
         this.gl.glColorPointer(node.getComponents(), node.bufferId, 0, ((Buffer)node.data).rewind());
         this.slotNodes[2] = node;
      } else {
         if (this.slotNodes[2] != null) {
            this.gl.glDisableClientState(32886);
         }

         this.slotNodes[2] = null;
      }

      // Each texture unit takes the next attribute, even one that holds no texture coordinates.
      for(int unit = 0; unit < this.textureUnitCount; ++unit) {
         if (next < attributes.length) {
            VertexArrayNode node = attributes[next++];
            if (node.getMode() == 5) {
               this.gl.glClientActiveTexture(33984 + unit);
               if (this.slotNodes[3 + unit] == null) {
                  this.gl.glEnableClientState(32888);
               }

               this.gl.glTexCoordPointer(node.getComponents(), node.bufferId, 0, ((Buffer)node.data).rewind());
               this.slotNodes[3 + unit] = node;
               continue;
            }
         }

         if (this.slotNodes[3 + unit] != null) {
            this.gl.glClientActiveTexture(33984 + unit);
            this.gl.glDisableClientState(32888);
         }

         this.slotNodes[3 + unit] = null;
      }

      this.setTextureTransforms(transform, transforms);
   }

   /**
    * Sends deferred state before a draw: the lighting model into mode 5889 when lightingDirty, the
    * object transform when dirty, the texture matrix of each bound unit whose rp.dirty is set, and
    * the colour when needsReset. The colour reaches GL only while colour material is on, and
    * needsReset is cleared either way.
    */
   @Override
   protected void flushState() {
      this.applyPendingState();
      if (this.lightingDirty) {
         this.applyMatrix(this.gl, 5889, this.lightingModel, (UniformScaleTransform)null);
         this.lightingDirty = false;
      }

      if (this.dirty) {
         this.applyTransform(this.gl, this.depthRange, this.texture);
         this.dirty = false;
      }

      for(int i = 0; i < this.textureUnitCount; ++i) {
         RenderParams rp = this.vertexAttributes[i];
         if (rp.primitive != null && rp.dirty) {
            if (i != this.flags) {
               this.gl.glActiveTexture(33984 + i);
               this.flags = i;
            }

            this.applyMatrix(this.gl, 5890, rp.textureRef, rp.sampler);
            rp.dirty = false;
         }
      }

      if (this.needsReset) {
         if (this.enabled) {
            this.gl.glColor4f(this.tmpVector[0], this.tmpVector[1], this.tmpVector[2], this.tmpVector[3]);
         }

         this.needsReset = false;
      }

   }

   @Override
   public void drawElements(int mode, AttribArray pi, short[] lengths) {
      this.flushState();
      if (this.bufferBindings[1] != 0) {
         this.setSlot(1, 0);
      }

      // mode is a renderer primitive code, mapped through GlConstants.modeTable to the GL mode.
      mode = GlConstants.modeTable[mode];
      if (pi == null) {
         if (lengths == null) {
            this.gl.glDrawArrays(mode, 0, this.slotCount);
         } else {
            // Without indices, lengths splits the vertices into consecutive runs: {3, 4} draws
            // vertices 0..2 and then 3..6.
            int offset = 0;

            for(int i = 0; i < lengths.length; ++i) {
               int n = lengths[i];
               this.gl.glDrawArrays(mode, offset, n);
               offset += n;
            }
         }
      } else {
         VertexArrayNode node = (VertexArrayNode)pi;
         Buffer value = ((Buffer)node.data).rewind();
         int indexType = node.bufferId;
         if (lengths == null) {
            this.gl.glDrawElements(mode, pi.getVertices(), indexType, value);
         } else {
            int offset = 0;
            // offset advances by n times indexSize, where type 5121 counts 1 and any other type 2;
            // with lengths {3, 4} and a type other than 5121, the second draw starts at position
            // 6.
            int indexSize = indexType == 5121 ? 1 : 2;

            for(int i = 0; i < lengths.length; ++i) {
               value.position(offset);
               int n = lengths[i];
               this.gl.glDrawElements(mode, n, indexType, value);
               offset += n * indexSize;
            }
         }
      }

   }

   /**
    * Replaces the matrix of the given mode: identity when t is null or reports dirty mask 0,
    * otherwise t written into tmpMatrix. s then adds a translation and, when its scale is not 1, a
    * uniform scale.
    */
   void applyMatrix(GL10 gl, int mode, RotatableTransform t, UniformScaleTransform s) {
      if (mode != this.matrixMode) {
         gl.glMatrixMode(mode);
         this.matrixMode = mode;
      }

      int dirtyMask = t == null ? 0 : t.getDirtyMask();
      if (dirtyMask == 0) {
         gl.glLoadIdentity();
      } else {
         t.writeMatrix(tmpMatrix, 1);
         gl.glLoadMatrixf(tmpMatrix, 0);
      }

      if (s != null) {
         gl.glTranslatef(s.offsetX, s.offsetY, s.offsetZ);
         float scale = s.scale;
         if (scale != 1.0F) {
            gl.glScalef(scale, scale, scale);
         }
      }

   }

   /**
    * Pops back to the matrix pushed by applyCamera and pushes it again, so each object's transform
    * replaces the previous one instead of stacking; it therefore needs that pushed entry. A dirty
    * mask of 1 is applied as a plain translation, and any other non-zero mask multiplies in the
    * full matrix.
    */
   void applyTransform(GL10 gl, Transform t, UniformScaleTransform s) {
      if (this.matrixMode != 5888) {
         gl.glMatrixMode(5888);
         this.matrixMode = 5888;
      }

      gl.glPopMatrix();
      gl.glPushMatrix();
      int dirtyMask = t == null ? 0 : t.getDirtyMask();
      if (dirtyMask != 0) {
         if (dirtyMask == 1) {
            t.getTranslation(tmpVector3);
            gl.glTranslatef(tmpVector3.x, tmpVector3.y, tmpVector3.z);
         } else {
            t.writeMatrix(tmpMatrix, 1);
            gl.glMultMatrixf(tmpMatrix, 0);
         }
      }

      if (s != null) {
         gl.glTranslatef(s.offsetX, s.offsetY, s.offsetZ);
         float scale = s.scale;
         if (scale != 1.0F) {
            gl.glScalef(scale, scale, scale);
         }
      }

   }

   /**
    * Each frame starts from a known GL state, since the 2D path may have changed it.
    */
   @Override
   protected void prepare() {
      this.resetState();
   }

   /**
    * Pops the camera matrix that applyCamera left pushed.
    */
   @Override
   protected void finish() {
      if (this.matrixPushed) {
         this.gl.glMatrixMode(5888);
         this.gl.glPopMatrix();
         this.matrixMode = 5888;
         this.matrixPushed = false;
      }
   }

   /**
    * Draws the pending vertex group through the short indices of an index buffer; without one,
    * the vertices are drawn in order.
    */
   @Override
   public void drawIndexed(int mode, IndexBuffer indices, short[] lengths) {
      if (indices == null) {
         // Null indices go to drawElements, which runs flushState itself; the return prevents a
         // second flush.
         this.drawElements(mode, (AttribArray)null, lengths);
         return;
      }
      this.flushState();
      if (this.bufferBindings[1] != 0) {
         this.setSlot(1, 0);
      }

      // The indices are copied into a new short array on each call and drawn as type 5123;
      // ShortBuffer positions count shorts, so offset advances by n, not by a byte size.
      short[] data = new short[indices.getCount()];
      indices.getShorts(data, 0, data.length);
      ShortBuffer value = ShortBuffer.wrap(data);
      mode = GlConstants.modeTable[mode];
      if (lengths == null) {
         this.gl.glDrawElements(mode, data.length, 5123, value);
      } else {
         int offset = 0;

         for(int i = 0; i < lengths.length; ++i) {
            value.position(offset);
            int n = lengths[i];
            this.gl.glDrawElements(mode, n, 5123, value);
            offset += n;
         }
      }
   }
}
