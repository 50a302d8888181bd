package com.nornetor.render.state;

import com.nornetor.c.element.Element;
import com.nornetor.render.node.RenderContext;
import com.nornetor.core.util.Hasher;

/**
 * Base class for color and blend parameter handlers.
 */
public class ColorAttributes extends Element implements Hasher {
    
    //Attribute values
    
    protected boolean redMask;
    protected boolean greenMask;
    protected boolean blueMask;
    protected boolean alphaMask;
    
    protected int   sourceFactor;
    protected int   destFactor;
    protected int   combineMode;
    protected float threshold;
    
    protected float offsetFactor;
    protected float offsetUnits;
    
    /**
     * Constructor.
     * @param context attribute instance constructor
     */
    protected ColorAttributes(RenderContext context) {
        // Element id 409 is also used by Appearance.getColor and AttributeFactory to create this
        // kind.
        super(context, 409);
        // Defaults apply only to new instances; the duplicate constructor copies the fields
        // instead.
        setDefaults();
    }
    
    /**
     * Duplicate constructor.
     * @param other instance to copy
     */
    protected ColorAttributes(ColorAttributes other) {
        super(other);
        redMask      = other.redMask;
        greenMask    = other.greenMask;
        blueMask     = other.blueMask;
        alphaMask    = other.alphaMask;
        sourceFactor = other.sourceFactor;
        destFactor   = other.destFactor;
        combineMode  = other.combineMode;
        threshold    = other.threshold;
        offsetFactor = other.offsetFactor;
        offsetUnits  = other.offsetUnits;
    }
    
    /**
     * Duplicate operator.
     * @return new instance with identical parameters to this
     */
    @Override
    public Object copy() {
        return new ColorAttributes(this);
    }

    /**
     * Restores default parameter values.
     */
    public void setDefaults() {
        // Default values: factors (1, 0), mode 7, threshold 0, offsets 0, and all four channels
        // writable.
        setFactors(1, 0);
        setCombineMode(7);
        setThreshold(0);
        setOffset(0, 0);
        setRedMask(true);
        setGreenMask(true);
        setBlueMask(true);
        setAlphaMask(true);
    }

    /**
     * Compares all parameters.
     * @param other instance to compare
     * @return true if all parameters are equal
     */
    public boolean sameAs(ColorAttributes other) {
        // Floats are compared exactly. A NaN threshold or offset never compares equal, so such an
        // instance does not even match itself.
        return redMask      == other.redMask  &&
               greenMask    == other.greenMask &&
               blueMask     == other.blueMask  &&
               alphaMask    == other.alphaMask &&
               sourceFactor == other.sourceFactor &&
               destFactor   == other.destFactor &&
               combineMode  == other.combineMode &&
               threshold    == other.threshold &&
               offsetFactor == other.offsetFactor &&
               offsetUnits  == other.offsetUnits;
    }

    /**
     * Compares this state's settings with another instance.
     * @param other instance to compare
     * @return 0 if other has the same settings, else -1
     */
    @Override
    public int hashOf(Object other) {
        // A match returns 0, not a hash value, and callers test for 0. A null or
        // non-ColorAttributes argument gives -1.
        return other instanceof ColorAttributes &&
               sameAs((ColorAttributes)other) ? 0 : -1;
    }

    //+++ Accessor methods +++
    
    /**
     * Returns the color pixel combination mode.
     * @return requested mode
     */
    public final int getCombineMode() {
        return combineMode;
    }
    
    /**
     * Returns the combination mode alpha transparency cutoff.
     * @return threshold value
     */
    public final float getThreshold() {
        return threshold;
    }
    
    /**
     * Sets source and destination blending factor modes.
     * @param sourceMode source factor
     * @param destMode dest factor
     */
    public void setFactors(int sourceMode, int destMode) {
            sourceFactor = sourceMode;
            destFactor = destMode;
    }
    
    /**
     * Returns true if the alpha channel can be modified.
     * @return alpha mask state
     */
    public final boolean isAlphaMask() {
        return alphaMask;
    }
    
    /**
     * Sets the color combination mode.
     * @param mode combination mode
     */
    public void setCombineMode(int mode) {
        combineMode = mode;
    }
    
    /**
     * Sets the cutoff for binary alpha transparency.
     * @param cutoff alpha threshold value
     */
    public void setThreshold(float cutoff) {
        threshold = cutoff;
    }

    /**
     * Sets whether the alpha channel can be modified.
     * @param alpha enable the alpha channel
     */
    public void setAlphaMask(boolean alpha) {
        alphaMask = alpha;
    }

    /**
     * Sets whether the blue channel can be modified.
     * @param blue enable the blue channel
     */
    public void setBlueMask(boolean blue) {
        blueMask = blue;
    }
    
    /**
     * Sets the polygon offset parameters.
     * @param factor first offset value
     * @param units second offset value
     */
    public void setOffset(float factor, float units) {
        offsetFactor = factor;
        offsetUnits  = units;
    }

    /**
     * Sets whether the red channel can be modified.
     * @param red enable the red channel
     */
    public void setRedMask(boolean red) {
        redMask = red;
    }

    /**
     * Sets whether the green channel can be modified.
     * @param green enable the green channel
     */
    public void setGreenMask(boolean green) {
        greenMask = green;
    }

    /**
     * Sets common render parameter combinations.
     * @param combineMode combination mode
     * @param threshold alpha test threshold (see setThreshold())
     * @param premultiplied if true then the blend factors expect pre-multiplied RGB values.
     */
    public void configure(int combineMode, float threshold, boolean premultiplied) {
        // Source factor 1 is used for premultiplied input and 4 otherwise; the destination factor
        // is 5 in both cases.
        if (premultiplied) {
            setFactors(1, 5);
        }
        else {
            setFactors(4, 5);
        }
        setCombineMode(combineMode);
        setThreshold(threshold);
    }
    
    /**
     * Resets to combination mode 7 with no threshold.
     * @param enable passed on as the pre-multiplied flag
     */
    public final void enable(boolean enable) {
        // The argument only chooses the premultiplied factors and does not switch anything on or
        // off. Mode and threshold are reset to 7 and 0.
        configure(7, 0f, enable);
    }

    /**
     * Shortcut to disable the red and green channels.
     */
    public void disableRedGreen() {
        // The blue and alpha masks are left unchanged.
        setRedMask(false);
        setGreenMask(false);
    }

    /**
     * Frees this handler once its holder is done with it.
     */
    public void release() {
        dispose();
    }

    /**
     * Restores the defaults.
     */
    public final void reset() {
        setDefaults();
    }

    /**
     * Sets only the blend factors configure would choose for pre-multiplied or plain colour.
     */
    public final void setPremultiplied(boolean premultiplied) {
        setFactors(premultiplied ? 1 : 4, 5);
    }

    /**
     * The red mask carries the depth test switch.
     */
    public final void setDepthTest(boolean enable) {
        setRedMask(enable);
    }

    /**
     * The green mask carries the depth write switch.
     */
    public final void setDepthWrite(boolean enable) {
        setGreenMask(enable);
    }
}
