package com.nornetor.render.state;

import com.nornetor.engine.GameEngine;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.graphics.sprite.ImageFactory;

/**
 * Base render device for this attribute package.
 */
public abstract class ArrayAttributesBase extends RenderDevice {
    
    /**
     * Constructor.
     * @param engine owning engine
     * @param imageFactory image source
     * @param context render context
     * @param arraySizes array dimensions passed to the device
     */
    protected ArrayAttributesBase(GameEngine engine, ImageFactory imageFactory, RenderContext context, int[][] arraySizes) {
        // All arguments, arraySizes included, are passed to RenderDevice unchanged.
        super(engine, imageFactory, context, arraySizes);
    }
}
