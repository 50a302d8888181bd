/*
 * Contract for a view that renders into a surface. ViewLayer binds itself through setDrawSurface
 * and calls drawFrame on refresh, while the view exposes its holder, surface and host listener.
 */
package com.nornetor.android.display;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nornetor.android.display.canvas.ViewLayer;
import com.nornetor.scene.node.Host;

/**
 * Interface for objects which support rendering in a viewport.
 * */
public interface RenderSurface {
	
	public void pause();
	public void resume();
	public boolean isSurfaceReady();
	public void drawFrame();
	public Host getListener();
	public SurfaceView getSurfaceView();
	public SurfaceHolder getSurfaceHolder();
	void setDrawSurface(ViewLayer viewLayer);

}
