package com.nornetor.render.state;

import com.nornetor.render.node.RenderContext;
import com.nornetor.resource.ResourceBank;

/**
 * Parent class for API-specific attribute instance generators.
 */
public abstract class AttributeFactory extends RenderContext {
    
    /**
     * These initializers run after the RenderContext constructor but before any subclass fields
     * are set. A createElement override must not depend on those fields.
     */
    protected final ColorAttributes   colorAttributes = (ColorAttributes  ) createElement(409);
    protected final StencilAttributes stencilAttributes = (StencilAttributes) createElement(410);

    /**
     * Standard constructor.
     * @param resources resource bank
     */
    protected AttributeFactory(ResourceBank resources) {
        super(resources);
    }

    /**
     * Returns the color property handler created by this factory.
     * @return color property handler
     */
    public final ColorAttributes getColorAttributes() {
        // Always returns the same instance, which Appearance and AppearanceUpdater use as the
        // shared reference.
        return colorAttributes;
    }

    /**
     * Returns the stencil property handler created by this factory.
     * @return stencil property handler
     */
    public final StencilAttributes getStencilAttributes() {
        return stencilAttributes;
    }
}
