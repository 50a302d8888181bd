package com.nornetor.render.state;

import com.nornetor.c.element.Element;
import com.nornetor.render.node.RenderContext;
import com.nornetor.core.util.Hasher;

/**
 * Parameter handler for stencil settings.
 */
public class StencilAttributes extends Element implements Hasher {

    //Attribute values 
    
    protected int func;
    protected int mask;
    protected int ref;
    
    protected boolean testEnabled;
    protected boolean writeEnabled;
    protected boolean clipEnabled;
    
    /**
     * Constructor.
     * @param context attribute container constructor
     */
    protected StencilAttributes(RenderContext context) {
        // Element id 410, the same id AttributeFactory uses for its stencil handler.
        super(context, 410);
        setDefaults();
    }

    /**
     * Duplicate constructor.
     * @param other instance to copy
     */
    protected StencilAttributes(StencilAttributes other) {
        // All six fields are copied, so the duplicate compares equal to other.
        super(other);
        func         = other.func;
        mask         = other.mask;
        ref          = other.ref;
        testEnabled  = other.testEnabled;
        writeEnabled = other.writeEnabled;
        clipEnabled  = other.clipEnabled;
    }

    /**
     * Duplicate operator.
     * @return new instance with equivalent parameter values as this
     */
    @Override
    public Object copy() {
        return new StencilAttributes(this);
    }
    
    /**
     * Restores default parameter values.
     */
    public void setDefaults() {
        // Default values: func 0, ref 1, mask 0, and test, write and clip all disabled.
        setFunc(0);
        setRef(1);
        setMask(0);
        setTestEnabled(false);
        setWriteEnabled(false);
        setClipEnabled(false);
    }

    /**
     * Compares all parameters.
     * @param other instance to compare
     * @return true if all parameters are equal
     */
    public boolean sameAs(StencilAttributes other) {
        // All six fields must match exactly.
        return func         == other.func &&
               mask         == other.mask &&
               ref          == other.ref &&
               testEnabled  == other.testEnabled &&
               writeEnabled == other.writeEnabled &&
               clipEnabled  == other.clipEnabled;
    }
    
    /**
     * Compares this state's settings with another instance.
     * @param other instance to compare
     * @return 0 if other has the same settings, else -1
     */
    @Override
    public int hashOf(Object other) {
        // A match returns 0, not a hash value. AppearanceUpdater removes any stencil handler that
        // matches the factory's.
        return other instanceof StencilAttributes &&
               sameAs((StencilAttributes)other) ? 0 : -1;
    }
    
    /**
     * Sets the stencil comparison function.
     * @param newFunc comparison function
     */
    public void setFunc(int newFunc) {
        func = newFunc;
    }
    
    /**
     * Enables or disables stencil writes.
     * @param values true to enable writes
     */    
    public void setWriteEnabled(boolean values) {
        writeEnabled = values;
    }
    
    /**
     * Enables or disables stencil clipping.
     * @param clip true to enable clipping
     */
    public void setClipEnabled(boolean clip) {
        clipEnabled = clip;
    }

    /**
     * Sets the stencil reference value.
     * @param newRef reference value
     */
    public void setRef(int newRef) {
        ref = newRef;
    }

    /**
     * Enables or disables stencil tests.
     * @param enabled true if the current stencil settings are to be queried
     */
    public void setTestEnabled(boolean enabled) {
        testEnabled = enabled;
    }

    /**
     * Sets the stencil mask.
     * @param ublData bit mask for stencil comparisons
     */
    public void setMask(int ublData) {
        mask = ublData;
    }

    /**
     * Frees this handler once its holder is done with it.
     */
    public void release() {
        dispose();
    }
}
