package com.nornetor.render.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.PooledStack;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.gl.render.EglHost;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.QuadDrawer;
import com.nornetor.render.state.ColorAttributes;
import com.nornetor.render.state.PointAttributes;
import com.nornetor.render.state.StencilAttributes;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Controller;

/**
 * The Canvas2 that 3D nodes draw through: it keeps the camera, the lights, the viewport and the
 * last state objects sent, and leaves the GL calls to its subclasses. A frame of the 3D scene runs
 * clearState, setCamera, setLights, applyView, then per object a transform, a vertex group and a
 * draw call.
 */
public abstract class RenderTarget extends Canvas2 {

	protected final RenderDevice device;

	/**
	 * Texture units of the device; both names are in use.
	 */
	protected final int textureUnits;
	protected final int textureUnitCount;

	protected final LightSlot[] lightSlots;
	protected final int lightSlotCount;
	/**
	 * Lights taken from the light list on the last setLights, at most lightSlotCount.
	 */
	protected int enabledLightCount;

	protected int clearColor;
	protected int currentColor;

	/**
	 * Last state objects sent; null means the default state.
	 */
	protected StencilAttributes currentShader;
	protected ColorAttributes currentDepthState;
	protected PointAttributes currentFog;

	protected PerspectiveCamera camera;
	protected RotatableTransform cameraTransform;
	/**
	 * World to eye transform of the current camera.
	 */
	protected RotatableTransform viewTransform;

	/**
	 * The viewport; the scissor compares against it.
	 */
	protected final Rect2D clipBounds = new Rect2D();

	protected boolean redMask = true, greenMask = true, blueMask = true;

	private QuadDrawer drawer;
	private PerspectiveCamera[] cameras = new PerspectiveCamera[2];
	private ObjectArray lights;
	private SceneNode lightScope;

	protected RenderTarget(final EglHost host) {
		super(host, 0);
		device = host;
		textureUnits = host.getTextureUnitCount();
		textureUnitCount = textureUnits;
		lightSlotCount = host.getMaxLights();
		lightSlots = new LightSlot[lightSlotCount];
		for (int i = 0; i < lightSlotCount; i++) {
			lightSlots[i] = new LightSlot(i);
		}
	}

	@Override
	protected MatrixStack createRenderer() {
		return new PooledStack(4, 16);
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		destroy();
	}

	/**
	 * Frees what this target holds; subclasses free their GL objects too.
	 */
	protected void destroy() {
		lights = null;
		lightScope = null;
		drawer = null;
	}

	/**
	 * Forgets the camera, the lights and the color of the last frame.
	 */
	protected void reset() {
		camera = null;
		cameraTransform = null;
		viewTransform = null;
		lights = null;
		lightScope = null;
		enabledLightCount = 0;
		currentColor = 0;
	}

	/**
	 * Forgets every state object sent, so the next ones are all sent again.
	 */
	protected void resetState() {
		currentShader = null;
		currentDepthState = null;
		currentFog = null;
		clearColor = 0;
		for (int i = 0; i < lightSlotCount; i++) {
			lightSlots[i].reset();
		}
	}

	/**
	 * Starts a 3D pass from a known state.
	 */
	public void clearState() {
		reset();
		resetState();
	}

	/**
	 * Called when state changed behind this target's back; mask says which kinds.
	 */
	protected void invalidateCaches(final int mask) {
		if ((mask & 1) != 0) {
			currentShader = null;
			currentDepthState = null;
			currentFog = null;
		}
	}

	public final void invalidate(final int mask) {
		invalidateCaches(mask);
	}

	public final void invalidate() {
		invalidateCaches(-1);
	}

	public abstract void configure(boolean lighting, boolean fog, boolean depth);

	public void setColor(final int color) {
		currentColor = color;
	}

	/**
	 * The 2D color of the canvas is the draw color of the next objects.
	 */
	@Override
	public void setAlphaValue(final int value) {
		super.setAlphaValue(value);
		setColor(value);
	}


	public void setColorMask(final boolean red, final boolean green, final boolean blue) {
		redMask = red;
		greenMask = green;
		blueMask = blue;
	}

	/**
	 * Camera i of this target, made on first use.
	 */
	public final PerspectiveCamera getCamera(final int index) {
		if (cameras[index] == null) {
			cameras[index] = (PerspectiveCamera) device.getRenderContext().create(402);
			if (index == 0)
				aimScreenCamera();
		}
		return cameras[index];
	}

	/**
	 * Camera 0 is the screen camera: it sees the viewport's pixels, y down, from a distance of the
	 * viewport's height.
	 */
	private void aimScreenCamera() {
		final int width = getWidth(), height = getHeight();
		if (cameras[0] != null && width > 0 && height > 0)
			cameras[0].setPerspectiveFromAspect(width, height, height, height * 0.1f, height * 10f);
	}

	/**
	 * The camera to view through and its world transform; applyView makes it current.
	 */
	protected void setCamera(final PerspectiveCamera camera, final RotatableTransform transform) {
		this.camera = camera;
		this.cameraTransform = transform;
	}


	public final RotatableTransform getViewTransform() {
		return viewTransform;
	}

	/**
	 * The lights for the next objects; scope, when not null, is the node whose subtree they light.
	 */
	public void setLights(final ObjectArray lights, final SceneNode scope) {
		this.lights = lights;
		this.lightScope = scope;
		final int count = lights == null ? 0 : lights.size();
		enabledLightCount = Math.min(count, lightSlotCount);
		for (int i = 0; i < enabledLightCount; i++) {
			lightSlots[i].light = (Spotlight) lights.get(i);
		}
		for (int i = enabledLightCount; i < lightSlotCount; i++) {
			lightSlots[i].light = null;
		}
	}


	/**
	 * Makes the camera set last current: projection, view and the lights in eye space.
	 */
	public void applyView() {
		if (camera != null) {
			setModelTransform(camera.getProjectionMatrix());
			applyCamera(camera, camera.getViewMatrix());
		}
		for (int i = 0; i < enabledLightCount; i++) {
			final LightSlot slot = lightSlots[i];
			if (slot.light != null) {
				applyLight(slot, (RotatableTransform) slot.light.ensurePaint());
			}
		}
		updateLights(-1);
	}

	protected void applyCamera(final PerspectiveCamera camera, final RotatableTransform view) {
		viewTransform = view;
	}

	protected void applyLight(final LightSlot slot, final RotatableTransform transform) {
		slot.active = true;
	}

	/**
	 * Switches the lights whose scope matches flags on, the others off.
	 */
	protected void updateLights(final int flags) {
		for (int i = 0; i < lightSlotCount; i++) {
			final LightSlot slot = lightSlots[i];
			slot.active = i < enabledLightCount && slot.light != null && slot.light.matchesFlags(6, flags);
		}
	}

	/**
	 * Projection of the camera.
	 */
	protected abstract void setModelTransform(RotatableTransform projection);

	/**
	 * Object transform of the next draws.
	 */
	public abstract void setDepthRange(Transform transform);

	public final void setTransform(final Transform transform) {
		setDepthRange(transform);
	}

	public final void loadTransform(final Transform transform) {
		setDepthRange(transform);
	}


	/**
	 * The vertex arrays of the next draws.
	 */
	public abstract void setVertexGroup(VertexBuffer2 group);

	public final void setBuffer(final VertexBuffer2 group) {
		setVertexGroup(group);
	}

	public final void bindTarget(final VertexBuffer2 group) {
		setVertexGroup(group);
	}

	/**
	 * Draws the vertex group: all of it, or runs of lengths; indices, when not null, pick the
	 * vertices.
	 */
	public abstract void drawElements(int mode, AttribArray indices, short[] lengths);

	public final void drawPrimitives(final int mode, final AttribArray indices, final short[] lengths) {
		drawElements(mode, indices, lengths);
	}

	/**
	 * Draws with an index buffer; a null buffer draws the vertices in order.
	 */
	public abstract void drawIndexed(int mode, IndexBuffer indices, short[] lengths);

	public final void drawUnbuffered(final int mode, final IndexBuffer indices, final short[] lengths) {
		drawIndexed(mode, indices, lengths);
	}

	protected void setViewport(final int x, final int y, final int width, final int height) {
		final boolean resized = width != clipBounds.width || height != clipBounds.height;
		clipBounds.set(x, y, width, height);
		if (resized)
			aimScreenCamera();
	}

	public final int getWidth() {
		return clipBounds.width;
	}

	public final int getHeight() {
		return clipBounds.height;
	}

	public abstract void clear(int color, int buffers);

	public void setScissor(final float x, final float y, final float width, final float height) {
		setClip(x, y, width, height);
	}

	/**
	 * Sends what was set since the last draw.
	 */
	protected abstract void flushState();

	public final void setDrawer(final QuadDrawer drawer) {
		this.drawer = drawer;
	}

	public final QuadDrawer getDrawer() {
		return drawer;
	}

	/**
	 * Image regions become quads of the current drawer (a shape node's vertex buffer sets itself
	 * as drawer while its sprite draws).
	 */
	@Override
	public void drawRegion(final ImageData image, final float srcX, final float srcY, final float width,
			final float height, final int transform, final float destX, final float destY,
			final float destWidth, final float destHeight, final int anchor) {
		drawer.draw(image, srcX, srcY, width, height, transform, destX, destY, destWidth, destHeight, anchor);
	}

	public final RenderDevice getDevice() {
		return device;
	}

	/**
	 * Sets the levels of the target before a pass: bit 1 clears color, bit 2 depth.
	 */
	public static void applyLevels(final RenderTarget target, final int levels) {
		if ((levels & 3) != 0) {
			target.clear(target.clearColor, levels & 3);
		}
	}

	@Override
	public void fillRect(final float x, final float y, final float w, final float h) {
		setScissor(x, y, w, h);
		clear(alpha, 1);
		setScissor(clipBounds.left, clipBounds.top, clipBounds.width, clipBounds.height);
	}

	@Override
	public void applyRect(final float x, final float y, final float w, final float h) {
		fillRect(x, y, w, h);
	}

	@Override
	public void drawRect(final float x, final float y, final float w, final float h) {
		fillRect(x, y, w, 1);
		fillRect(x, y + h - 1, w, 1);
		fillRect(x, y, 1, h);
		fillRect(x + w - 1, y, 1, h);
	}

	/**
	 * The view this target draws for; its flags hold the view options (64 allows side by side
	 * stereo).
	 */
	public final Controller getSettings() {
		return getController();
	}

	/**
	 * The view transform of the camera, the inverse of its world transform.
	 */
	public final RotatableTransform getNode() {
		return viewTransform;
	}
}
