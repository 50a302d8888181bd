/*
 * Adapts a RenderSurface to a ViewLayer: each refresh asks the EglHost to render into the surface
 * once the surface reports ready. For a GLSurfaceView the view owns the EGL surface; for any other
 * SurfaceView this class creates the surface on the host and swaps buffers itself, and recreates
 * it after each size change.
 */
package com.nornetor.android.render.gl;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.display.canvas.ViewLayer;
import com.nornetor.gl.render.EglHost;

public class SurfaceDrawer extends ViewLayer {
	private final RenderSurface surface;
	/**
	 * True while the fallback path still has to create its EGL surface; set again on each size
	 * change.
	 */
	private boolean needsSetup;
	// Set when the surface is not a GLSurfaceView, so the EGL surface is created and swapped here
	private boolean fallback;
	// ************************************************************************
	// Constructor
	// ************************************************************************

	protected SurfaceDrawer(EglHost host, RenderSurface surface) {
		super(host, new View[] { surface.getSurfaceView() });
		addFlags(32);
		if (surface.getSurfaceView() instanceof GLSurfaceView) {
			addFlags(128);
		} else {
			fallback = true;
			needsSetup = true;
		}
		this.surface = surface;
		surface.getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	// ************************************************************************
	// Overrides
	// ************************************************************************

	@Override
	public void onFocus()
	{
		super.onFocus();
		surface.pause();
	}
	
	@Override
	public void onBlur()
	{
		super.onBlur();
		surface.resume();
	}

	// ************************************************************************
	// Implementation
	// ************************************************************************

	private void applySurface() {
		EglHost host = (EglHost)this.host;
		host.createSurface(surface.getSurfaceHolder());
		host.makeCurrent(true);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		if (fallback)
			needsSetup = true;
	}

	@Override
	public void refresh() {
		EglHost host = (EglHost)this.host;
		if (needsSetup) {
			// Creation waits until the host reports deferred creation, so needsSetup stays set and
			// is retried on later refreshes.
			if (host.isDeferredCreate()) {
				applySurface();
				needsSetup = false;
			}
		}
		if (surface.isSurfaceReady()) {
			host.render(this, null, getListener2());
			// A GLSurfaceView swaps its own buffers after onDrawFrame, so only the fallback path
			// swaps here.
			if (fallback)
				host.swapBuffers();
		}
	}

}
