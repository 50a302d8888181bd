/*
 * Image context for canvas rendering. It builds a BitmapLoader over the engine's resource bank,
 * and for each layer request it creates a GameSurfaceView wrapped in a ViewLayer.
 */
package com.nornetor.android.display.canvas;

import android.content.Context;

import com.nornetor.android.input.InputHandler;
import com.nornetor.engine.GameEngine;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.input.event.InputManager;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;

public class SurfaceLayerFactory extends ImageContext {

    private final Context context;

    public SurfaceLayerFactory(final GameEngine engine, final Context context) {
    	super(engine, new BitmapLoader(engine.getResourceBank(), context));
    	this.context = context;
    }

    @Override
    protected Controller createLayer(final Host listener, final InputManager inputManager, final int options) {
    	// The input manager must be an InputHandler, or the cast throws.
    	final GameSurfaceView surfaceView = new GameSurfaceView(context, listener, (InputHandler)inputManager);
        return new ViewLayer(this, surfaceView);
    }


}
