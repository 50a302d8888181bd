/*
 * Hosts the game's OpenGL output in a GLSurfaceView that is also its own EGL config chooser,
 * context factory, window surface factory and renderer, and hands each EGL step to the EglHost it
 * was built with. Surface callbacks chain to GLSurfaceView first, then track surfaceReady and pass
 * accepted size changes to the optional ViewLayer and the Host listener. On the render thread,
 * onDrawFrame runs one engine frame when the surface is ready and the activity is interactive. Key
 * and touch events go to the InputHandler, and focus or visibility changes attach or detach the
 * listener according to isShown.
 */
package com.nornetor.android.render.gl;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nornetor.android.appcore.AppCoreActivity;
import com.nornetor.android.display.OrientationHelper;
import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.display.canvas.ViewLayer;
import com.nornetor.android.input.InputHandler;
import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.tag.TagUtil;
import com.nornetor.gl.render.EglHost;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderView extends GLSurfaceView implements GLSurfaceView.EGLConfigChooser,
		GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory, GLSurfaceView.Renderer,
		SurfaceHolder.Callback, RenderSurface {
	/**
	 * Receives every EGL config, context and surface call that GLSurfaceView makes on this view.
	 */
	private final EglHost renderHost;
	/**
	 * Stays UNSPECIFIED unless the constructor can read the activity's manifest entry; it is then
	 * passed to LayoutUtil.isOrdered with each surface size.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private SurfaceHolder holder;
	private Host listener;
	/**
	 * Written by the surface callbacks on the UI thread and read by onDrawFrame on the render
	 * thread.
	 */
	private boolean surfaceReady;
	private AppCoreActivity host;
	private InputHandler inputHandler;
	/**
	 * Null until setDrawSurface is called, so each use is null-checked.
	 */
	private ViewLayer drawSurface;

	// ************************************************************************
	// Constructor
	// ************************************************************************

	public GlRenderView(AppCoreActivity host, EglHost renderer, Host listener,
			InputHandler inputHandler) {
		// Built on the application context rather than the activity; the activity is kept in host
		// for the package lookup and the interactive check.
		super(host.getApplicationContext());
		this.host = host;
		this.renderHost = renderer;
		this.listener = listener;
		this.inputHandler = inputHandler;

		holder = getHolder();
		holder.addCallback(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(TagUtil.tagFromString("VIEW"));

		// GLSurfaceView requires the chooser and factories to be set before setRenderer, which
		// starts the render thread; setRenderMode in turn needs that thread, so it comes last.
		setEGLConfigChooser(this);
		setEGLContextFactory(this);
		setEGLWindowSurfaceFactory(this);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		// If the activity entry cannot be found, the exception is ignored and orientation stays
		// UNSPECIFIED.
		try {
			PackageManager m = host.getPackageManager();
			int flags = PackageManager.GET_META_DATA;
			ActivityInfo details = m.getActivityInfo(host.getComponentName(),
					flags);
			orientation = OrientationHelper.toOrientation(details.screenOrientation);
		} catch (PackageManager.NameNotFoundException err) {
			// ignore
		}
	}

	// ************************************************************************
	// Overrides
	// ************************************************************************

	@Override
	public void pause() {
		// Maps the RenderSurface pause and resume onto GLSurfaceView's pause and resume of its
		// render thread.
		onPause();
	}

	@Override
	public void resume() {
		onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The base call comes first so GLSurfaceView's render thread learns the new size before
		// anything else reacts.
		super.surfaceChanged(holder, format, width, height);
		surfaceReady = true;
		// Only a width and height that LayoutUtil.isOrdered accepts for the stored orientation
		// reach the draw layer and the listener; any other size change is seen by GLSurfaceView
		// alone.
		if (LayoutUtil.isOrdered(orientation, width, height)) {
			if (drawSurface != null)
				drawSurface.onSurfaceChanged(width, height);
			listener.onSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// Cleared before the layer is told, so onDrawFrame stops driving frames from this point
		// on.
		surfaceReady = false;
		if (drawSurface != null)
			drawSurface.onSurfaceDestroyed();
	}

	@Override
	public boolean isSurfaceReady() {
		return surfaceReady;
	}

	@Override
	public SurfaceView getSurfaceView() {
		return this;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/**
	 * Empty: frames are driven from onDrawFrame on the render thread, and onDraw below likewise
	 * draws nothing on the UI canvas.
	 */
	@Override
	public void drawFrame() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		return inputHandler.onKeyEvent(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		return inputHandler.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is handed on and reported as consumed, whatever the handler does with it.
		inputHandler.onMotionEvent(event);
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// This method and onWindowVisibilityChanged both choose by isShown alone, so the listener
		// can get onAttach or onDetach more than once in a row.
		if (isShown())
			listener.onAttach();
		else
			listener.onDetach();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isShown())
			listener.onAttach();
		else
			listener.onDetach();
	}

	// ************************************************************************
	// Accessors
	// ************************************************************************

	@Override
	public Host getListener() {
		return listener;
	}

	@Override
	public void setDrawSurface(ViewLayer drawSurface) {
		this.drawSurface = drawSurface;
	}

	// ************************************************************************
	// Renderer
	// ************************************************************************

	@Override
	public void onDrawFrame(GL10 gl) {
		// Both checks run on every frame; when either fails, or the listener is not a GameEngine,
		// the frame runs no engine work.
		if (surfaceReady && host.isInteractive()) {
			if (listener instanceof GameEngine) {
				GameEngine engine = (GameEngine) listener;
				engine.runFrame();
			}
		}
	}

	/**
	 * Empty because surface setup lives in the EGL factory methods and size handling in
	 * surfaceChanged.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	// ************************************************************************
	// EGLConfigChooser
	// ************************************************************************

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// GLSurfaceView calls this and the factory methods below on its render thread.
		return renderHost.createConfig(egl, display);
	}

	// ************************************************************************
	// EGLContextFactory
	// ************************************************************************

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		return renderHost.createContext(egl, display, config);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		renderHost.destroyContext(egl, display, context);
	}

	// ************************************************************************
	// EGLWindowSurfaceFactory
	// ************************************************************************

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		return renderHost
				.createWindowSurface(egl, display, config, nativeWindow);
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		renderHost.destroyEglSurface(egl, display, surface);
	}

}
