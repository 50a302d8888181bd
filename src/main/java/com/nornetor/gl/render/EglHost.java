/*
 * Owns the EGL display, config, context and window surface for the GL renderer and ties their
 * lifetime to the timeline's start, stop and shutdown callbacks. A working sequence is onStart
 * (display, config and possibly a context), createSurface, then makeCurrent(true) before drawing
 * and swapBuffers after; onStop and shutdown undo these in reverse. The class is also the
 * IntArrayAccessor behind two BufferedIntWriter caches: reads generate GL names and writes delete
 * them, with cache 0 taking texture selectors in updateNode and cache 1 taking registered buffer
 * nodes. Subclasses supply the GL calls for type mapping, names, image upload and error reports.
 */
package com.nornetor.gl.render;

import com.nornetor.array.ObjectArray;
import com.nornetor.buffer.BufferedIntWriter;
import com.nornetor.buffer.IntArrayAccessor;
import com.nornetor.buffer.IntValue;
import com.nornetor.engine.GameEngine;
import com.nornetor.render.node.RenderContext;

import com.nornetor.c.n.d.timeline.Timeline;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.property.PropertyMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

//---------------------------------------------------------------------------

public abstract class EglHost extends Timeline implements IntArrayAccessor {

 //---------------------------------------------------------------------------

 // fallback config when the requested attributes match nothing
 private static final int DEPTH_CONFIG_ATTRIBS[] = {
  EGL10.EGL_DEPTH_SIZE, 16,
  EGL10.EGL_NONE
 };

 //---------------------------------------------------------------------------

 private EGLConfig		config;
 /**
  * Kept across onStop so a later onStart reuses it; only shutdown terminates and clears it.
  */
 private EGLDisplay		display;
 /**
  * The single window surface, used for both drawing and reading in makeCurrent; null when none
  * exists.
  */
 private EGLSurface 		surface2;

 /**
  * True only after makeCurrent(true) succeeded; onStop and shutdown unbind the context only when
  * it is set.
  */
 private boolean		contextPending;

 private EGLContext 		context;

 private Object  window;

 /**
  * configAttribs goes to eglChooseConfig and contextAttribs to eglCreateContext.
  */
 private int configAttribs[];
 private int contextAttribs[];

 private boolean deferredCreate;
 private boolean deferredPending;

 /**
  * Both caches are built over this accessor, with kinds 0 and 1 respectively.
  */
 protected BufferedIntWriter primaryCache;
 protected BufferedIntWriter secondaryCache;

 /**
  * Every node registered through addBuffer; destroyContext passes the whole pool to the secondary
  * cache.
  */
 private ObjectArray nodePool;

 private final EGL10 egl;

 private int attribs[];

 //---------------------------------------------------------------------------

 protected EglHost(GameEngine engine, ImageFactory imageFactory, RenderContext renderContext, int driverConstants[][], int configAttribs[], int contextAttribs[]) {
  super(engine, imageFactory, renderContext, driverConstants);

  primaryCache = new BufferedIntWriter(this, 0, -1);
  secondaryCache = new BufferedIntWriter(this, 1, -1);

  nodePool = new ObjectArray(128, 256);

  egl = (EGL10) EGLContext.getEGL();

  this.attribs = configAttribs;

  setAttribs(attribs, contextAttribs);
 }

 //---------------------------------------------------------------------------

 @Override
 protected final void onStart() {
  super.onStart();

  // Display and config are fetched only when missing, so a restart after onStop keeps the earlier
  // ones.
  if (display == null)
   display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

  if (config == null)
   config = chooseConfigAttribs(egl, display, configAttribs);

  // A context is created here only when createContextOnStart is set, and onStop destroys it under
  // the same test.
  if (getBuffer().getBoolean("createContextOnStart")) {
   createContext(egl, display, config);
  }

  if (deferredCreate) {
   deferredPending = true;
  }
 }

 //---------------------------------------------------------------------------

 @Override
 protected void onStop() {
  super.onStop();

  // The context is unbound first when one is current, then the surface and, under
  // createContextOnStart, the context are destroyed; the display is kept for the next onStart.
  if (contextPending)
   makeCurrent(false);

  if (surface2 != null)
   destroySurface();

  if (getBuffer().getBoolean("createContextOnStart"))
   destroyContext(egl, display, context);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void shutdown() {
  super.shutdown();

  if (contextPending)
   makeCurrent(false);

  if (surface2 != null)
   destroySurface();

  // Unlike onStop, the context is destroyed whenever one exists, whatever createContextOnStart
  // says.
  if (context != null)
   destroyContext(egl, display, context);

  if (display != null) {
   egl.eglTerminate(display);
   // Cleared so a later onStart fetches a display again.
   display = null;
  }
 }

 //---------------------------------------------------------------------------

 public EGLConfig createConfig(EGL10 egl, EGLDisplay display) {
  // Adopts the caller's display, so later calls such as createSurface use it.
  this.display = display;

  config = chooseConfigAttribs(egl, display, configAttribs);

  return config;
 }

 //---------------------------------------------------------------------------

 private static EGLConfig chooseConfigAttribs(EGL10 egl, EGLDisplay display, int configAttribs[]) {
  egl.eglInitialize(display, new int[2]);

  int config_count[] = new int[1];
  // A first eglGetConfigs call with a null array only counts all configs, and that count sizes the
  // array handed to eglChooseConfig.
  egl.eglGetConfigs(display, null, 0, config_count);

  EGLConfig egl_configs[] = new EGLConfig[config_count[0]]; 
  boolean supported;

  supported = egl.eglChooseConfig(display, configAttribs, egl_configs, egl_configs.length, config_count);
  // When the requested attributes fail or match nothing, the search is repeated asking only for a
  // 16-bit depth buffer.
  if (!supported || config_count[0] == 0) {
   egl.eglChooseConfig(display, DEPTH_CONFIG_ATTRIBS, egl_configs, egl_configs.length, config_count);
  }

  // The first match is taken as is; a display reporting zero configs leaves the array empty, and
  // this index throws ArrayIndexOutOfBoundsException.
  EGLConfig chosen = egl_configs[0];

  return chosen;
 }

 //---------------------------------------------------------------------------

 public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
  this.config = config;

  // The new context shares objects with no other context (EGL_NO_CONTEXT) and is built from
  // contextAttribs.
  context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);

  return context;
 }

 //---------------------------------------------------------------------------

 public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
  // The context is unbound before anything else, then every pooled buffer node is passed to the
  // secondary cache with push false and the renderer, if any, is invalidated with 16, all before
  // eglDestroyContext runs.
  makeCurrent(false);

  secondaryCache.transferAll(nodePool, false);

  RenderState state = (RenderState)getRenderer();
  if (state != null)
   state.invalidate(16);

  egl.eglDestroyContext(display, context);

  this.context = null;
 }

 //---------------------------------------------------------------------------

 public EGLSurface createSurface(Object nativeWindow) {
  // Uses the stored display and config, so onStart or createConfig must have run first.
  return createWindowSurface(egl, display, config, nativeWindow);
 }

 //---------------------------------------------------------------------------

 public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
  // No surface attribute list is passed; the native window is remembered alongside the surface.
  surface2 = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
  window = nativeWindow;

  return surface2;
 }

 //---------------------------------------------------------------------------

 public boolean destroySurface() {
  return destroyEglSurface(egl, display, surface2);
 }

 //---------------------------------------------------------------------------

 public boolean destroyEglSurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
  // The surface destroyed is surface2, and clearing it lets onStop and shutdown skip a second
  // destroy.
  boolean destroyed = this.egl.eglDestroySurface(this.display, surface2);
  surface2 = null;

  return destroyed;
 }

 //---------------------------------------------------------------------------

 public boolean makeCurrent(boolean enabled)
 {
  // true binds surface2 for both drawing and reading with the stored context; false unbinds
  // surface and context from the calling thread.
  boolean current = enabled? 
    egl.eglMakeCurrent(display, surface2, surface2, context) : 
     egl.eglMakeCurrent(display, 
       EGL10.EGL_NO_SURFACE, 
       EGL10.EGL_NO_SURFACE,
       EGL10.EGL_NO_CONTEXT);
  // A failed bind or any release leaves contextPending false; for example, makeCurrent(true)
  // returning false means onStop will not try to unbind.
  contextPending = enabled && current;
  return current;
 }

 //---------------------------------------------------------------------------

 public final void swapBuffers() {
  egl.eglSwapBuffers(display, surface2);
 }

 //---------------------------------------------------------------------------

 public final EGLContext getContext() {
  return context;
 }

 //---------------------------------------------------------------------------

 @Override
 protected void update() {
  super.update();

  // Both caches get a chance to flush their queued values on every update tick.
  primaryCache.flushIfNeeded();
  secondaryCache.flushIfNeeded();
 }

 //---------------------------------------------------------------------------

 private final void setAttribs(int configAttribs[], int contextAttribs[]) {
  this.configAttribs = configAttribs;
  this.contextAttribs = contextAttribs;
 }

 //---------------------------------------------------------------------------

 public final void reportError(String severity, String message) {
  // The parameters argument is always null on this path.
  reportErrorDetail(severity, message, null);
 }

 //---------------------------------------------------------------------------

 public final void checkGLError() {
  // Reports a fixed method and statement string; no GL error code is read here.
  reportError("GfxSystem3DOGLES", "checkGLError");
 }

 //---------------------------------------------------------------------------

 @Override
 public void readInts(int arrayId, int dest[], int offset, int count) {
  // Reads through this accessor generate names of kind arrayId, writes delete them.
  genNames(arrayId, dest, offset, count);
 }

 //---------------------------------------------------------------------------

 @Override
 public void writeInts(int arrayId, int source[], int offset, int count) {
  deleteNames(arrayId, source, offset, count);
 }

 //---------------------------------------------------------------------------

 /**
  * Generates size GL names of the given kind (0 textures) into names; the base knows no kind.
  */
 public void genNames(int type, int names[], int offset, int size) {
  // In this class unsupported is an empty method, so names exist only once a subclass overrides
  // genNames and deleteNames.
  unsupported();
 }

 //---------------------------------------------------------------------------

 public void deleteNames(int type, int names[], int offset, int size) {
  unsupported();
 }

 //---------------------------------------------------------------------------

 /**
  * GL enums of the engine's data type and primitive mode codes.
  */
 public abstract int mapDataType(int type);

 //---------------------------------------------------------------------------

 /**
  * GL data type enum for arrays in the engine's format.
  */
 public final int getBufferId(int format) {
  // Same mapping as resolveIndex; ByteBufferNode and VertexArrayNode store the result as their
  // bufferId.
  return mapDataType(format);
 }
 public abstract int mapMode(int mode);

 /**
  * The GL enum of the engine's data type code at index.
  */
 @Override
 public int resolveIndex(int index) {
  return mapDataType(index);
 }

 //---------------------------------------------------------------------------

 static void unsupported() {
 }

 //---------------------------------------------------------------------------

 @Override
 protected final void updateNode(com.nornetor.render.node.RenderState texture, boolean used) {
  super.updateNode(texture, used);

  // texture must be an IndexNode, which NodeFactory creates for type 415, or this cast throws
  // ClassCastException.
  IndexNode node = (IndexNode)texture;

  if (used) {
   // A texture in use is uploaded, and the selector returned by uploadImage is stored in its node.
   int selector = uploadImage(texture.getImage(), texture.getWidth(), texture.getHeight(), texture.getColorFormat(), texture.getAlphaFormat(), texture.getSlot(), texture.isAlphaPreferred());

   node.setValue(selector);
  }
  else {
   // A texture no longer in use hands its selector to the primary cache and goes back to -1; a
   // node already at -1 pushes -1.
   int selector = node.getValue();

   primaryCache.push(selector);

   node.setValue(-1);
  }
 }

 //---------------------------------------------------------------------------

 protected final void setCurrentBuffer(IntValue node, boolean push) {
  // BufferNode.drawTo passes push true when it has no index, and its destroy passes false when it
  // holds one.
  secondaryCache.transfer(node, push);
 }

 //---------------------------------------------------------------------------

 protected void addBuffer(IntValue node) {
  // addBuffer and removeBuffer maintain the pool that destroyContext walks.
  nodePool.add(node);
 }

 //---------------------------------------------------------------------------

 protected void removeBuffer(IntValue node) {
  nodePool.remove(node);
 }

 //---------------------------------------------------------------------------

 @Override
 protected void setupFeatures(PropertyMap hardwareFeatures) {
  // Fixed capability values are written after the base class's, including a createContextOnStart
  // key with the same name that onStart and onStop test.
  super.setupFeatures(hardwareFeatures);

  hardwareFeatures.putInt("colorFormat", 2);
  hardwareFeatures.putInt("vertexColorFormat", 2);
  hardwareFeatures.putInt("imageColorFormatPreferred", 2);

  hardwareFeatures.putBoolean("supportTextureTransform", true);
  hardwareFeatures.putBoolean("createContextOnStart", true);

  hardwareFeatures.putBoolean("supportAntialiasing", true);

  hardwareFeatures.putBoolean("supportTrueColor", true);
  hardwareFeatures.putBoolean("supportDithering", true);
  hardwareFeatures.putBoolean("supportMipmapping", true);

  hardwareFeatures.putBoolean("supportPerspectiveCorrection", false);
  hardwareFeatures.putBoolean("supportLocalCameraLighting", true);
  hardwareFeatures.putInt("maxLights", 8);

  hardwareFeatures.putInt("maxViewportWidth", 256);
  hardwareFeatures.putInt("maxViewportHeight", 256);

  hardwareFeatures.putInt("maxViewportDimension", 256);
  hardwareFeatures.putInt("maxSpriteCropDimension", 256);
  hardwareFeatures.putInt("maxTransformsPerVertex", 2);

  hardwareFeatures.putInt("numTextureUnits", 2);

  hardwareFeatures.putBoolean("stereo3DAnaglyph", true);
 }

 //---------------------------------------------------------------------------

 public abstract int queryIntAttribute(int resource);
 /**
  * reportError and checkGLError both end here with parameters null.
  */
 public abstract void reportErrorDetail(String method, String statement, String parameters);

 //---------------------------------------------------------------------------

 protected abstract int uploadImage(ImageData imageData, int width, int height, int colorFormatOpenGl, int alphaFormatOpenGl, int slot, boolean preferAlpha);
 protected abstract void updateImage(ImageData imageData, boolean free);

 //---------------------------------------------------------------------------

 public final boolean isDeferredCreate() {
  return deferredCreate;
 }

 /**
  * GL buffer usage for the engine's usage flags: 128 marks data rewritten often.
  */
 public final int getUsage(int flags) {
  // For example, flags 0x81 gives 0x81 & 128 = 128 and so GL_DYNAMIC_DRAW, while flags 0x7F gives
  // 0 and so GL_STATIC_DRAW.
  return (flags & 128) != 0 ? 35048 : 35044; // GL_DYNAMIC_DRAW : GL_STATIC_DRAW
 }
}
