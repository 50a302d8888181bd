/*
 * Tracks the device side of rendering: a registry of RenderState bindings keyed by their texture
 * parameters, each with a used flag, and format choice for vertex attributes from a per-attribute
 * table of supported formats. findOrCreate looks up a binding and can create one through the
 * owning RenderContext, register it under a rising index and mark it used. Every change to the
 * used flag goes through setFlag32, which calls updateNode only on an actual change, so subclasses
 * see each transition once. Resizing drops bindings whose usage count is zero, and the getters
 * read capabilities from the shared property map that registerFlags fills with defaults.
 */
package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;
import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.Panel;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.property.PropertyMap;
import com.nornetor.input.event.InputManager;

public abstract class RenderDevice extends ImageContext {
    private boolean dirty;
    /**
     * Registered bindings, searched linearly by findOrCreate.
     */
    private ObjectArray renderables = new ObjectArray();
    /**
     * Each newly registered binding gets the next number from 1000 up; numbers are not reused
     * after removal.
     */
    private int nextIndex = 1000;
    protected final ImageFactory baseContext;
    private final int[][] formatTable;
    private AngleInterpolator stateTracker;
    
	protected RenderDevice(final GameEngine engine, final ImageFactory baseContext, final RenderContext context, final int[][] formatTable) {
		super(engine, context);
		this.baseContext = baseContext;
		this.formatTable = formatTable;
		stateTracker = new AngleInterpolator();
	}
    
	@Override
	protected void release() {
		super.release();
	}
	
    @Override
    public final ImageFactory getFactory() {
		return baseContext;
	}
    
    public final RenderContext getRenderContext() {
    	return (RenderContext) scene;
    }
    
	public final AngleInterpolator getStateTracker() {
        return stateTracker;
    }
	
	@Override
	public void bindSurface(final Host surface, final InputManager manager, final int flags) {
		// Bit 2 is always added to the flags passed to the base class.
		super.bindSurface(surface, manager, flags | 2);
	}
	
	@Override
	protected void beforeRender() {
		super.beforeRender();
		if (dirty) {
			setAllFlags(true);
			dirty = false;
		}
	}	
	
    @Override
    public void onResize() {
	    super.onResize();
	    // After a resize, every binding whose usage count is zero is dropped.
	    releaseUnused();
	}
	
    protected final void register(final RenderState node) {
        // A node already in the list keeps its index and is not added twice.
        if (renderables.indexOfFrom(node, 0) == -1) {
            renderables.add(node);
            node.setIndex(nextIndex++);
        }
    }

    public final RenderState findOrCreate(final ImageData io, final int luminance, final int alpha, final int selector, final int modeColor, final int modeAlpha, final boolean flipV, final int flags) {
    	RenderState found = findInList(renderables, io, luminance, alpha, selector, modeColor, modeAlpha, flipV);
    	// Flag bit 1 allows creating a missing binding; bit 2 marks the result used. With neither,
    	// the call only looks up and may return null.
    	if (null == found && BitOps.containsAll(flags, 1)) {
    		found = getRenderContext().createTextureBinding( io, luminance, alpha, selector, modeColor, modeAlpha, flipV);
    		register(found);
    	}
    	if (null != found && !found.hasFlag(32) && BitOps.containsAll(flags, 2)) setFlag32(found, true);
    	return found;
    }
    
	private static RenderState findInList(final ObjectArray states, 
    		final ImageData io, final int luminance, final int alpha, final int selector, final int modeColor, final int modeAlpha, final boolean flipV) {
		final int size = states.size();
		for (int i = 0; i < size; i++) {
			final RenderState state = (RenderState) states.get(i);
			if (state.matches(io, luminance, alpha, selector, modeColor, modeAlpha, flipV)) {
				return state;
			}
		}
		return null;
	}
	
    public final int getRenderableCount() {
        return renderables.size();
    }

    public final RenderState getRenderable(final int index) {
        return (RenderState) renderables.get(index);
    }
    
    protected final void removeRenderable(final RenderState state) {
    	// Clearing the used flag after removal still notifies updateNode if the binding was in
    	// use.
    	renderables.remove(state);
    	setFlag32(state, false);
    }
    
    public void releaseRenderable(final RenderState state) {
    	// Drops the caller's reference; the state is removed once no user is left.
    	if (state.release() == 0) removeRenderable(state);
    }
    
    public void markUsed(final RenderState binding) {
    	setFlag32(binding, true);
    }
    
    public void releaseUnused() {
        // Walks backwards so removing an entry does not shift the ones not yet visited.
        for (int i = getRenderableCount() - 1; i >= 0; i--) {
        	final RenderState state = getRenderable(i);
			if (state.getUsage() == 0) {
				removeRenderable(state);
			}
        }
    }

	protected void setFlag32(final RenderState state, final boolean value) {
    	final boolean was = state.hasFlag(1 << 5);
    	if (value) state.addFlags(1 << 5);
    	else state.clearFlags(1 << 5);	
    	// updateNode is called only when the bit really changes, so repeated marks cost nothing.
    	if (was != value) updateNode(state, value);
    }

    /**
     * Told when a binding becomes used or unused; a device uploads or frees its image here.
     */
    protected void updateNode(final RenderState binding, final boolean used) {
    }

    protected void setAllFlags(final boolean value) {
    	final int count = getRenderableCount();
    	for (int i = 0; i < count; i++) setFlag32(getRenderable(i), value);
	}    


	
    /*
     * Common behavior for formats based on individual device support.
     */

    public final int selectFormat(final int attr, int format) {
    	// Tries the format as given, then its fallback, then its normalized form, and finally the
    	// first format the table lists for the attribute. For example, format 2 tries 66 next.
    	if (!supportsFormat(attr, format)) {
    		final int replace = fallbackFormat(format);
    		if (supportsFormat(attr, replace)) {
    			format = replace;
    		} else {
    			format = normalizeFormat(format);
    			if (format == -1 || !supportsFormat(attr, format)) {
    			    format = defaultFormat(attr);		
    			}
    		}
    	}
		return format;
	}
    
	protected boolean supportsFormat(final int attr, final int format) {
		// formatTable is indexed by attribute code, so the attribute must be a valid row.
		return ArrayUtil.indexOf(formatTable[attr], format) != -1;
	}

    protected final int defaultFormat(final int attr) {
	    // The first entry of each row is the default, so every row needs at least one entry.
	    return formatTable[attr][0];
	}

    protected final int normalizeFormat(final int format) {
		return com.nornetor.packing.ArrayUtils.hasExtraFlag(format) ? format :
		    (format == 0 ? 128 :
		        (format == 1 ? 129 : -1));
	}

    protected final int fallbackFormat(final int format) {
		// 0 falls back to 1, 128 to 129 and 2 to 66; every other format falls back to 4.
		return format == 0 ? 1 : 
    		(format == 128 ? 129 : 
    			(format == 2 ? 66 : 4));
	}

    
    @Override
    protected void registerFlags(final PropertyMap disk) {
        super.registerFlags(disk);
        // Defaults stored in the property map at setup; the getters below read from it.
        disk.putBoolean("stereo3DHardware", false);
        disk.putBoolean("stereo3DAnaglyph", false);
        disk.putInt("colorFormat", 1);
        disk.putInt("vertexColorFormat", 1);
        disk.putInt("imageColorFormatPreferred", 1);
        disk.putBoolean("imageNativePreferred", true);
        disk.putBoolean("tex2DModulateX2", true);
        disk.putBoolean("tex2DAlphaPremultiplyPreferred", false);
        disk.putBoolean("tex2DVDown", true);
        disk.putBoolean("tex2DPowerOf2", true);
    }

    public final int getTextureUnitCount() {
        return buffer.getInt("numTextureUnits");
    }
    
    public final int getMaxLights() {
		return buffer.getInt("maxLights");
	}
    
    public final boolean isStereo3D() {
		// Either hardware stereo or anaglyph counts, and it decides which camera createStateNode
		// builds.
		return buffer.getBoolean("stereo3DHardware") ||
		    buffer.getBoolean("stereo3DAnaglyph");
	}

	public final boolean isTex2DAlphaPremultiplied() {
		return buffer.getBoolean("tex2DAlphaPremultiplyPreferred");
	}   

    /*
     * Other names the callers use for the settings and the driver.
     */
    public final PropertyMap getSettings() {
        // These aliases all return the same map, so a change made through one is seen through
        // every other.
        return getBuffer();
    }

    public final PropertyMap getCapabilities() {
        return getBuffer();
    }

    public final Canvas2 getTarget() {
        return getDriver();
    }

    public final PropertyMap getProperties() {
        return getBuffer();
    }

    public final PropertyMap getConfig() {
        return getBuffer();
    }

    /**
     * The context this device renders.
     */
    public final RenderContext getRenderMode() {
        return getRenderContext();
    }

    /**
     * The surface at the given position, locked with the given mode; the caller releases it.
     */
    public final Panel findAt(final int x, final int y, final int mode) {
        return newSurface(x, y, mode);
    }
}
