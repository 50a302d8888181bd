package com.nornetor.render.state;

import com.nornetor.core.ref.RefUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.SlotNode;
import com.nornetor.render.node.Surface2;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.util.HasherUtil;

/**
 * Base class representing groups of rendering parameter values.
 */
public abstract class Appearance extends SlotNode {
    
    //Shared attribute states, taken from the first factory used.

    protected static ColorAttributes  defaultColor;
    /**
     * Set once, from the first factory passed to any Appearance constructor; factories used later
     * never replace these two values.
     */
    protected static StencilAttributes defaultStencil;

    //Attributes values
    
    protected ColorAttributes   colorAttrs;
    protected PointAttributes   pointAttrs;
    protected MaterialBase      lightAttrs;
    protected StencilAttributes stencilAttrs;
    
    /**
     * Constructor.
     * @param context attribute factory
     */
    protected Appearance(AttributeFactory context) {
        super(context);
        // Both defaults are assigned together, so checking defaultColor alone also covers
        // defaultStencil.
        if (defaultColor == null) {
            defaultColor   = context.getColorAttributes();
            defaultStencil = context.getStencilAttributes();
        }
    }

    /**
     * Duplicate constructor.
     * @param other instance to copy
     */
    protected Appearance(Appearance other) {
        super(other);
        // The previous value is null because a freshly duplicated node holds no handlers yet.
        colorAttrs   = (ColorAttributes ) RefUtil.replace(this, other.colorAttrs  , null);
        pointAttrs   = (PointAttributes ) RefUtil.replace(this, other.pointAttrs  , null);
        lightAttrs   = (MaterialBase    ) RefUtil.replace(this, other.lightAttrs  , null);
        stencilAttrs = (StencilAttributes) RefUtil.replace(this, other.stencilAttrs, null);
    }
    
    /**
     * Releases the attribute handlers.
     */
    @Override
    protected void onDispose() {
        super.onDispose();
        // Each handler is released through its setter, so RefUtil.replace sees the old value;
        // fields that are already null are skipped.
        if (colorAttrs != null) {
            setColor(null);
        }
        if (pointAttrs != null) {
            setPoint(null);
        }
        if (lightAttrs != null) {
            setLight(null);
        }
        if (stencilAttrs != null) {
            setStencil(null);
        }
    }

    /**
     * Compares this node with another, including all attribute handlers.
     * @param other node to compare
     * @return true if both match
     */
    @Override
    public boolean startLoad(SlotNode other) {
        boolean result = false;
        if (super.startLoad(other)) {
            // If super.startLoad accepts a node that is not an Appearance, this cast throws
            // ClassCastException.
            Appearance theOther = (Appearance) other;
            // All four handlers must match, on top of the base comparison.
            if (HasherUtil.equal(colorAttrs, theOther.colorAttrs) &&
                HasherUtil.equal(pointAttrs, theOther.pointAttrs) &&
                HasherUtil.equal(lightAttrs, theOther.lightAttrs) &&
                HasherUtil.equal(stencilAttrs, theOther.stencilAttrs)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the color attribute handler, creating one on first use.
     * @return handler instance
     */
    public final ColorAttributes getColor() {
        if (colorAttrs == null) {
            // Created lazily through owner with element id 409, the same id that ColorAttributes
            // passes to its base constructor.
            setColor((ColorAttributes) owner.createElement(409));
        }
        return colorAttrs;
    }

    /**
     * Returns the point attribute handler.
     * @return handler instance
     */
    public final PointAttributes getPoint() {
        // Unlike getColor, nothing is created here, so the result may be null.
        return pointAttrs;
    }

    /**
     * Sets the color attribute handler.
     * @param newAttrs instance to use
     */
    public void setColor(ColorAttributes newAttrs) {
        colorAttrs = (ColorAttributes) RefUtil.replace(this, newAttrs, colorAttrs);
    }
    
    /**
     * Sets the point attribute handler.
     * @param newPoint instance to use
     */
    public void setPoint(PointAttributes newPoint) {
        pointAttrs = (PointAttributes) RefUtil.replace(this, newPoint, pointAttrs);
    }

    /**
     * Sets the light attribute handler.
     * @param newLight instance to use
     */
    public void setLight(MaterialBase newLight) {
        lightAttrs = (MaterialBase) RefUtil.replace(this, newLight, lightAttrs);
    }

    /**
     * Sets the stencil attribute handler.
     * @param newStencil instance to use
     */
    public void setStencil(StencilAttributes newStencil) {
        stencilAttrs = (StencilAttributes) RefUtil.replace(this, newStencil, stencilAttrs); 
    }

    /**
     * Returns the lowest level reported by this node and its light and point attributes.
     * @param id query id
     * @return lowest value
     */
    @Override
    public int getLevel(int id) {
        // Takes the minimum of this node, the light handler and the point handler; the color and
        // stencil handlers are not consulted.
        int result = super.getLevel(id);
        if (lightAttrs != null) {
            int otherId = lightAttrs.getLevel(id);
            if (otherId < result) {
                result = otherId;
            }
        }
        if (pointAttrs != null) {
            int otherId = pointAttrs.getLevel(id);
            if (otherId < result) {
                result = otherId;
            }
        }
        return result;
    }

    /**
     * Returns true if this state has any effect.
     * @return flag state
     */
    @Override
    public boolean hasEffect() {
        // Only the point and light handlers count; a color or stencil handler alone does not give
        // the state an effect.
        return super.hasEffect() ||
               (pointAttrs  != null && pointAttrs.hasEffect()) ||
               (lightAttrs  != null && lightAttrs.hasEffect());
    }

    /**
     * Picks the blending factors for premultiplied or straight alpha, as createEffect does.
     * @param premultiplied true for premultiplied colors
     */
    public void setBlending(boolean premultiplied) {
        getColor().setPremultiplied(premultiplied);
    }

    /**
     * Puts a surface created from the image into slot 0 and configures the
     * color attributes for it.
     * @param colorSrc source image
     * @param combineMode color combination mode
     * @param threshold alpha threshold
     */
    public void applyMaterial(ImageData colorSrc, int combineMode, float threshold) {
        // owner must be a RenderContext.
        Surface2 newSurface = ((RenderContext) owner).initEventTable(colorSrc);
        // getColor ensures a color handler exists. The mirrored flag becomes the premultiplied
        // choice, which selects factors (1, 5) instead of (4, 5).
        getColor().configure(combineMode, threshold, newSurface.isMirrored());
        setSlot(0, newSurface);
    }

    /**
     * Applies a material with the default combination mode and no threshold.
     * @param colorSrc source image
     */
    public void applyDefaultMaterial(ImageData colorSrc) {
        // Mode 7 and threshold 0 are the same values that ColorAttributes.setDefaults uses.
        applyMaterial(colorSrc, 7, 0f);
    }
}
