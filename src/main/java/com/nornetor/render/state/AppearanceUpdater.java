package com.nornetor.render.state;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;
import com.nornetor.render.node.NodeVisitor;
import com.nornetor.render.node.SlotNode;
import com.nornetor.core.util.Hasher;
import com.nornetor.core.util.HasherUtil;

/**
 * Node visitor that replaces each appearance's attribute handlers with shared
 * instances of equal value.
 */
public class AppearanceUpdater extends NodeVisitor {
    
    /**
     * Reference handlers taken from the factory. A color or stencil handler equal to one of these
     * is removed from the appearance (set to null). Point and light handlers have no reference.
     */
    private final ColorAttributes   colorSource;
    private final StencilAttributes stencilSource;
    private ObjectArray colorCopy;
    private ObjectArray pointCopy;
    private ObjectArray lightCopy;
    private ObjectArray stencilCopy;

    /**
     * Constructor.
     * @param context factory providing the reference color and stencil attributes
     */
    public AppearanceUpdater(AttributeFactory context) {
        super(context);
        colorSource   = context.getColorAttributes();
        stencilSource = context.getStencilAttributes();
        // There is one cache per handler kind, so instances are shared only within the same kind.
        colorCopy   = new ObjectArray(16, 16);
        pointCopy   = new ObjectArray(16, 16);
        lightCopy   = new ObjectArray(16, 16);
        stencilCopy = new ObjectArray(16, 16);
    }
    
    /**
     * Clears the cached attribute instances.
     */
    @Override
    public void reset() {
        // After clearing, handlers interned in earlier passes are no longer reused, but they keep
        // flag 8.
        super.reset();
        colorCopy.clear();
        pointCopy.clear();
        lightCopy.clear();
        stencilCopy.clear();
    }

    /**
     * Replaces a node's appearance attributes with shared instances.
     * @param node visited node
     */
    @Override
    public void onVisit(SlotNode node) {
        super.onVisit(node);
        Appearance appearance = (Appearance) node;
        if (appearance.colorAttrs != null) {
            ColorAttributes colorResult = (ColorAttributes) copyIfChanged(colorCopy, appearance.colorAttrs, colorSource);
            // This is an identity test. The setter runs only when the handler changes, which
            // includes the null result for a handler equal to the reference.
            if (colorResult != appearance.colorAttrs) {
                appearance.setColor(colorResult);
            }
        }
        if (appearance.pointAttrs != null) {
            PointAttributes pointResult = (PointAttributes) copyIfChanged(pointCopy, appearance.pointAttrs, null);
            if (pointResult != appearance.pointAttrs) {
                appearance.setPoint(pointResult);
            }
        }
        if (appearance.lightAttrs != null) {
            MaterialBase lightResult = (MaterialBase) copyIfChanged(lightCopy, appearance.lightAttrs, null);
            if (lightResult != appearance.lightAttrs) {
                appearance.setLight(lightResult);
            }
        }
        if (appearance.stencilAttrs != null) {
            StencilAttributes stencilResult = (StencilAttributes) copyIfChanged(stencilCopy, appearance.stencilAttrs, stencilSource);
            if (stencilResult != appearance.stencilAttrs) {
                appearance.setStencil(stencilResult);
            }
        }
    }
    
    // Returns null if src equals ref, otherwise the cached instance equal to src;
    // instances newly added to the cache get flag 8.
    private static Hasher copyIfChanged(ObjectArray cache, Hasher src, Hasher ref) {
        // hashOf returns 0 for equal settings, not a hash value.
        if (ref != null && src.hashOf(ref) == 0) {
            return null;
        }
        Hasher instance = HasherUtil.intern(cache, src);
        // intern returned src itself, so src is the first handler with this value in the cache.
        // Every handler passed here must also be an Element.
        if (instance == src) {
            ((Element) src).addFlags(8);
        }
        return instance;
    }
}
