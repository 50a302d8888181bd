/*
 * Per-frame GL rendering state: it records the vertex group or loose attribute arrays to draw, the
 * camera, depth, model and texture transforms with dirty flags, per-unit texture parameters and
 * buffer bindings. setVertexGroup only queues a group; applyPendingState draws it, or the loose
 * arrays, through drawPrimitives. The draw, bind and upload methods here call the empty
 * EglHost.unsupported and do nothing, so a subclass supplies the GL work, and prepare and finish
 * bracket each frame through attachController and clearController.
 */
package com.nornetor.gl.render;

import com.nornetor.array.ArrayUtil;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Controller;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.RenderParams;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.node.VertexBuffer2;
import com.nornetor.render.state.AttributeFactory;
import com.nornetor.render.state.ColorAttributes;
import com.nornetor.render.state.PointAttributes;
import com.nornetor.render.state.StencilAttributes;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;

import java.nio.ByteBuffer;

//---------------------------------------------------------------------------

public abstract class RenderState extends RenderTarget {

 //---------------------------------------------------------------------------

 protected static final float DEFAULT_COLOR[] = { 0f, 0f, 0f, 1f };

 //---------------------------------------------------------------------------

 private AttribArray		positionArray;
 private AttribArray		normalArray;
 private AttribArray		colorArray;

 /**
  * When non-null, its non-null entries join the gathered arrays and set bit 0x40 in
  * computeStateFlags.
  */
 private AttribArray		textureArrays[];

 private UniformScaleTransform primaryTexCoords;
 private UniformScaleTransform extraTexCoords[];

 protected boolean 		blendEnabled;

 protected RotatableTransform         lightingModel;

 /**
  * Set by every setModelTransform call, whether or not the transform changed.
  */
 protected boolean		lightingDirty;

 protected Transform		depthRange;

 protected UniformScaleTransform			texture;

 /**
  * Set by setCamera, setDepthRange and a changed texture-coordinate transform; nothing in this
  * class clears it.
  */
 protected boolean		dirty;

 protected StencilAttributes		pipeline;
 protected ColorAttributes 		activeCache;
 protected PointAttributes 		programCache;
 protected int 			flags;
 protected boolean 		enabled;
 /**
  * Set by every setColor call, even when the color is unchanged.
  */
 protected boolean		needsReset;
 public boolean			lightingEnabled;
 public boolean			fogEnabled;
 public boolean			depthMask;

 //---------------------------------------------------------------------------

 protected AttribArray slotNodes[];
 protected int slotCount;

 //---------------------------------------------------------------------------

 protected NodeGroup appliedState;
 /**
  * Group handed in by setVertexGroup and drawn lazily by applyPendingState; appliedState remembers
  * the last group drawn.
  */
 protected NodeGroup pendingState;

 //---------------------------------------------------------------------------

 protected final float tmpVector[] = ColorUtil.createColor(2);
 protected final EglHost host;
 protected final StencilAttributes  matrixCache;
 protected final ColorAttributes lightCache;

 protected final PointAttributes textureCache;
 /**
  * One RenderParams per texture unit, holding that unit's sampler transform and its dirty flag.
  */
 protected final RenderParams vertexAttributes[];

 protected final AttribArray scratchNode;

 //---------------------------------------------------------------------------

 protected int bufferBindings[] = new int[2];

 //---------------------------------------------------------------------------

 public RenderState(EglHost host) {
  super(host);

  this.host = host;

  AttributeFactory factory = (AttributeFactory)host.getRenderContext();

  // Three attribute caches and a scratch array are created from the host's factory here and
  // released in destroy.
  matrixCache = (StencilAttributes)factory.createElement(410);
  lightCache = (ColorAttributes)factory.createElement(409);
  textureCache = (PointAttributes)factory.createElement(408);

  vertexAttributes = new RenderParams[textureUnits];
  for (int a = 0; a < textureUnits; ++a )
   vertexAttributes[a] = new RenderParams();

  scratchNode = factory.createAttribArray(1, 4, 1, 1, null);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void destroy() {
  super.destroy();

  matrixCache.release();
  lightCache.release();
  textureCache.release();
  scratchNode.release();
 }

 //---------------------------------------------------------------------------

 @Override
 protected void reset() {
  super.reset();

  // Every recorded buffer binding returns to 0.
  ArrayUtil.fill(bufferBindings, 0, 0, bufferBindings.length);
 }

 //---------------------------------------------------------------------------

 @Override
 public void configure(boolean lighting, boolean fog, boolean depth) {
  lightingEnabled = lighting;
  fogEnabled = fog;
  depthMask = depth;

  // Each configure call makes the light cache the active one.
  activeCache = lightCache;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setColor(int color) {
  // tmpVector holds the float form of the color and is recomputed only when the value differs from
  // currentColor; needsReset is set either way.
  if (color != currentColor) {
   ColorUtil.toFloats(color, 2, tmpVector, 0);
   super.setColor(color);
  }

  needsReset = true;
 }

 //---------------------------------------------------------------------------

 @Override
 protected void setCamera(PerspectiveCamera camera, RotatableTransform viewTransform) {
  super.setCamera(camera, viewTransform);

  dirty = true;
 }

 //---------------------------------------------------------------------------

 @Override
 protected void setModelTransform(RotatableTransform modelTransform) {
  // The base transform handling is not called; the transform is only kept for lighting and marked
  // dirty.
  lightingModel = modelTransform;
  lightingDirty = true;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setDepthRange(Transform rangeTransform) {
  depthRange = rangeTransform;
  dirty = true;
 }

 //---------------------------------------------------------------------------

 protected final void setTextureTransforms(UniformScaleTransform skinTexCoords, UniformScaleTransform textureTransform[]) {
  // Comparison is by reference, so passing the same transform objects again marks nothing dirty.
  if (skinTexCoords != texture) {
   texture = skinTexCoords;
   dirty = true;
  }

  for (int a = 0; a < textureUnits; ++a ) {
   RenderParams params = vertexAttributes[a];

   // A null array clears every unit's sampler; with two units, a changed unit-1 transform marks
   // only vertexAttributes[1] dirty.
   UniformScaleTransform transform = (textureTransform == null)? null : textureTransform[a];

   if (transform != params.sampler) {
    params.sampler = transform;
    params.dirty = true;
   }
  }
 }

 //---------------------------------------------------------------------------

 @Override
 public final void setVertexGroup(VertexBuffer2 primitiveGroup) {
  // Nothing is drawn here; a group that is not a NodeGroup makes this cast throw
  // ClassCastException.
  pendingState = (NodeGroup)primitiveGroup;
 }

 //---------------------------------------------------------------------------

 protected void applyPendingState() {
  if (pendingState != null) {
   // A group identical to the applied one is not redrawn, and pendingState is then left set.
   if (pendingState != appliedState) {
    pendingState.applyTo(this);
    appliedState = pendingState;
    pendingState = null;
   }
  }
  else if (positionArray != null) {
   // Without a group, loose arrays are drawn only when a position array exists, and clearing
   // positionArray afterwards keeps them from being drawn twice.
   VertexArrayNode arrays[] = NodeGroup.gatherNodes(positionArray, normalArray, colorArray, textureArrays);

   drawPrimitives(arrays, primaryTexCoords, extraTexCoords);

   positionArray = null;
  }
 }

 //---------------------------------------------------------------------------

 protected void drawPrimitives(VertexArrayNode primitives[], UniformScaleTransform texCoord, UniformScaleTransform extraTexCoords[]) {
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 protected void drawPrimitivesIndexed(VertexArrayNode primitives[], UniformScaleTransform texCoord, UniformScaleTransform extraTexCoords[], int selector) {
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 protected final int computeStateFlags() {
  // Bits are 1 position, 2 normal, 4 color and 0x40 texture arrays; loose position, normal and
  // color arrays give 1 | 2 | 4 = 7.
  int state_flags = 1;

  if (positionArray == null) {
   // With no loose arrays, the pending or else the applied group gives the flags; before the
   // first group (the first frame's reset) only the position bit is set.
   if (pendingState != null)
    state_flags = pendingState.getFormatFlags(state_flags);
   else if (appliedState != null)
    state_flags = appliedState.getFormatFlags(state_flags);
  }
  else {
   state_flags = (positionArray != null)? 1 : 0;
   if (normalArray != null)
    state_flags |= 2;

   if (colorArray != null)
    state_flags |= 4;

   if (textureArrays != null)
    state_flags |= 0x40;
  }

  return state_flags;
 }

 //---------------------------------------------------------------------------

 protected void setSlot(int slot, int index) {
  // A no-op here like the other draw and upload placeholders; BufferNode.drawTo relies on a
  // subclass override to bind slot 1.
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 protected void uploadBuffer(int resourceType, ByteBuffer buffer, int usageType, int bufferId) {
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 protected void uploadBufferStrided(int resourceType, ByteBuffer buffer, int usageType, int bufferId, int stride) {
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 public void drawElements(int mode, int count, int bufferId, short indexArray[]) {
  // mode receives a BufferNode's handle and count its index buffer's element count.
  EglHost.unsupported();
 }

 //---------------------------------------------------------------------------

 protected abstract void prepare();
 protected abstract void finish();

 //---------------------------------------------------------------------------

 /**
  * A frame starts with prepare and ends with finish.
  */
 @Override
 public void attachController(Controller controller, Object target) {
  super.attachController(controller, target);
  prepare();
 }

 //---------------------------------------------------------------------------

 @Override
 public void clearController() {
  // finish runs before the base clears the controller, the mirror of attachController, where
  // prepare runs after the base attaches.
  finish();
  super.clearController();
 }

 //---------------------------------------------------------------------------

 protected final void setActiveUnit(int unit) {
  // flags holds the active texture unit; -1 means none is known.
  flags = unit;
 }

 //---------------------------------------------------------------------------

 protected void resetTextureUnits() {
  for (int a = 0; a < textureUnits; ++a )
   vertexAttributes[a].reset();
  // Unit 0 becomes the recorded active unit once every unit's parameters are reset.
  flags = 0;
 }
}
