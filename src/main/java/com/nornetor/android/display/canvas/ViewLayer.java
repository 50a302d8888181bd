/*
 * Controller that holds up to two ViewHolders in slots 0 and 1. Slot 0 is the primary view, and
 * query hands out both slots. The constructor binds every RenderSurface view to this layer.
 * refresh and getListener2 both work through the slot 0 view only.
 */
package com.nornetor.android.display.canvas;

import android.view.View;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.display.ViewHolder;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.SceneController;

public class ViewLayer extends Controller {

	/**
	 * The array has a fixed size of two, so passing more than two views to the constructor throws.
	 */
	private ViewHolder[] viewHolders = new ViewHolder[2];

	public ViewLayer(final SceneController mgr, final View view) {
		this(mgr, new View[] { view } );
	}

	public ViewLayer(final SceneController mgr, final View[] views) {
		super(mgr);
		addFlags(16);
        for(int i = 0; i < views.length; i++) {
        	final View view = views[i];
        	if(view instanceof RenderSurface) {
        		((RenderSurface)view).setDrawSurface(this);
        	}
            // Slots are filled in array order, so a single view lands in slot 0 and slot 1 stays
            // null.
            viewHolders[i] = new ViewHolder(view);
        }
	}

	@Override
	public void dispose() {
		DisposeUtil.disposeArray(viewHolders, true);
	}

	@Override
	public void handle(final int key, final Object param) {
		// The key must be 0 or 1, and the holder already there is replaced without being disposed.
		viewHolders[key] = (ViewHolder)param;
	}

	@Override
	public Object query(final int key) {
		// Keys of 2 or more give null, while a negative key throws.
		return  key < viewHolders.length ?  viewHolders[key] : null;
	}


	public void onSurfaceChanged(final int width, final int height) {}
	
	public void onSurfaceDestroyed() {}

	@Override
	public void refresh() {
		// Slot 0 must hold a holder. After dispose its view is null, which fails the instanceof
		// check, so nothing is drawn.
		final View view = viewHolders[0].getView();
		if(view instanceof RenderSurface) {
			((RenderSurface)view).drawFrame();
		}
	}

	/**
	 * Get listener for this layer. If the first view is a {@link RenderSurface}, redirect to that handler.
	 * */
	public Host getListener2() {
		final View view = viewHolders[0].getView();
		Host result = null;
		// The result is null unless the first view is a RenderSurface.
		if(view instanceof RenderSurface) {
			final RenderSurface surface = (RenderSurface)view;
			result = surface.getListener();
		}
		return result;
	}


}
