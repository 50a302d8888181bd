/*
 * SurfaceView that tracks its surface through holder callbacks and draws frames on request.
 * drawFrame locks the holder's canvas, hands it to the bound layer's host to render, and posts it.
 * Key and touch events go to the InputHandler, while size and visibility changes go to the Host
 * listener. setDrawSurface must bind a ViewLayer before any frame is drawn.
 */
package com.nornetor.android.display.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.input.InputHandler;
import com.nornetor.scene.node.Host;
import com.nornetor.tag.TagUtil;

public class GameSurfaceView extends SurfaceView 
	implements SurfaceHolder.Callback, RenderSurface {

	private SurfaceHolder holder;
	private ViewLayer layer;
	private boolean surfaceReady;
	private Host listener;
	private InputHandler inputHandler;

	public GameSurfaceView(Context context, final Host listener, final InputHandler input) {
		super(context);
		this.listener = listener;
		this.inputHandler = input;
		holder = getHolder();
		// The view registers itself so the surface creation, size change and destruction callbacks
		// reach it.
		holder.addCallback(this);
		// The view takes focus so key events arrive at onKeyDown and onKeyUp.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(TagUtil.tagFromString("VIEW"));
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth,
			int aHeight) {
		// A size change also marks the surface ready. The layer is told first, then the listener,
		// which must be non-null.
		surfaceReady = true;
		if(layer != null) {
			layer.onSurfaceChanged(aWidth, aHeight); 
		}
		listener.onSize(aWidth, aHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
		// Clearing the flag makes drawFrame stop before the surface goes away.
		surfaceReady = false;
		if(layer != null) {
			layer.onSurfaceDestroyed();
		}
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
	
	@Override
	public void drawFrame() {
		if(isSurfaceReady()) {
			Canvas c = null;
			try {
				// If locking fails, the frame is dropped without rendering or posting.
				c = holder.lockCanvas();
			} catch(Exception e) { 
				return;
			}
			if(c != null) try {
				// Rendering holds the holder's lock, so other code locking on the holder is
				// serialized with it.
				synchronized (holder) {
					renderTo(c);
				}
			} catch(Exception ex) {
				// A render failure is only logged, and the finally block still posts the canvas,
				// so every successful lock is paired with an unlock.
				Log.e("GameSurfaceView", "Rendering failed", ex);
				
			}
	        finally {
	        	if(c != null) {
	        		holder.unlockCanvasAndPost(c);
	        	}
	        }
		}
	}

	public void renderTo(Canvas c) {
		final ViewLayer layer = this.layer;
		final Host listener = this.listener;
		// Throws if setDrawSurface has not bound a layer.
		layer.getHost().render(layer, c, listener);
	}
	
	 /**
	  * The empty body means the view draws nothing itself; frames come only through drawFrame.
	  */
	 @Override
	protected void onDraw(final Canvas canvas) {}

	 
	@Override
	public boolean onKeyDown(final int aKeyCode, final KeyEvent aKeyEvent) {
		return inputHandler.onKeyDown(aKeyCode, aKeyEvent);
	}
	
	@Override
	public boolean onKeyUp(final int aKeyCode, final KeyEvent aKeyEvent) {
		return inputHandler.onKeyUp(aKeyCode, aKeyEvent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	inputHandler.onMotionEvent(event);
        // Every touch event is reported as handled, whatever the input handler does with it.
        return true;
    }
	
	@Override
	protected void onFocusChanged(boolean hasFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
		// Focus and window visibility changes both re-check isShown, so the listener can receive
		// the same onShow or onHide more than once.
		if(isShown()) {
			listener.onShow();
		} else {
			listener.onHide();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if(isShown()) {
			listener.onShow();
		} else {
			listener.onHide();
		}
	}

	@Override
	public Host getListener() {
		return listener;
	}

	@Override
	public void setDrawSurface(ViewLayer layer) {
		this.layer = layer;
	}
}
