package com.nornetor.scene.node;

import com.nornetor.core.util.Disposable;
import com.nornetor.engine.GameEngine;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;

/**
 * Binds a scene container to a drawing driver and a surface.
 *
 */
public abstract class SceneController implements Disposable {
	private boolean running;
	
	protected SceneContainer scene;
	protected Canvas2 driver;
	
	protected Controller surface;
	
	/**
	 * Key/value repository filled by {@link #registerFlags}.
	 */
	protected final PropertyMap buffer = new PropertyMap(32);
	
	protected final GameEngine app;

	
	/**
	 * @param anApp app instance to bind to this controller
	 * @param aScene scene to bind to this controller, or {@code null}
	 */
	protected SceneController(GameEngine anApp, SceneContainer aScene) {
		app = anApp;
		// This runs from the constructor, before any subclass fields are initialized. The buffer
		// is already set because field initializers run first.
		registerFlags(buffer);
		// The scene is bound back to this controller, so both sides point at each other.
		setScene(aScene);
	}
	
	@Override
	public void dispose() {
		updateChildren();
	}
	
	/**
	 * Closes the surface and the driver, if present.
	 * 
	 * @see #dispose
	 */
	protected void updateChildren() {
		if (surface != null) {
			// The surface is closed before the driver.
			surface.close();
		}
		if (driver != null) {
			driver.close();
		}
	}
	
	public final GameEngine getApp() {
		return app;
	}
	
	/**
	 * Scene setter. Also binds the given scene to this controller.
	 */
	protected void setScene(SceneContainer aScene) {
		scene = aScene;
		if (aScene != null) {
			aScene.setController(this);
		}
	}
	
	public final SceneContainer getScene() {
		return scene;
	}

	/**
	 * Called from the constructor with the buffer. Does nothing by default.
	 */
	protected void registerFlags(PropertyMap aFlagHolder) {
	}

	public final PropertyMap getBuffer() {
		return buffer;
	}
	
	/**
	 * Fetches the drawing driver from the scene.
	 */
	protected Canvas2 createDriver() {
		// This requires a non-null scene.
		return (Canvas2)scene.fetch(101);
	}
	
	public final Canvas2 getDriver() {
		return driver;
	}
	
	/**
	 * Starts the controller; creates the driver on first start.
	 */
	public final void start() {
		running = true;
		// onStart runs before the driver exists on the first start, so getDriver returns null
		// inside it.
		onStart();
		if (driver == null) {
			driver = createDriver();
		} else {
			// A restart reuses the existing driver instead of fetching a new one.
			driver.setFlag(16);
		}
	}
	
	/**
	 * Hook called upon start.
	 */
	protected void onStart() {
	}
	
	/**
	 * Stops the controller.
	 */
	public final void stop() {
		running = false;
		onStop();
	}
	
	/**
	 * Hook called upon stop.
	 */
	protected void onStop() {
	}
	
	public void tick() {
		if (running) {
		}
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Creates the surface through {@link #createSurface} and keeps it.
	 */
	public void bindSurface(Host anGui, InputManager anUiFlow, int aSampling) {
		surface = createSurface(anGui, anUiFlow, aSampling);
	}
	
	/**
	 * Returns {@code null} by default.
	 */
	public Panel newSurface(int aCode, int aLockMode, int anFlags) {
		return null;
	}
	
	public final SceneContainer getSize() {
		return getScene();
	}

	/**
	 * Runs the loads queued on the scene, if there is one.
	 */
	public void flush() {
		if (scene != null) {
			scene.flush();
		}
	}

	public final Controller getSurface() {
		return surface;
	}

	public void onResize() {
	}
	
	/**
	 * Hook called before painting.
	 */
	protected void beforeRender() {
	}

	/**
	 * Hook called after painting.
	 */
	protected void afterRender() {
	}

	/**
	 * Lets the given host paint through the driver.
	 */
	public final void render(Controller aView, Object aGraphics, Host aPainter) {
		beforeRender();
		// This requires start to have run, otherwise driver is null and this throws
		// NullPointerException.
		driver.begin(aView, aGraphics);
		aPainter.onPaint(driver);
		driver.end();
		afterRender();
	}

	protected abstract Controller createSurface(Host anGui, InputManager anUiFlow, int aSampling);
}
