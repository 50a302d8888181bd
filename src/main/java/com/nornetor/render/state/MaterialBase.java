package com.nornetor.render.state;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Paintable;
import com.nornetor.render.node.AbstractRenderable;
import com.nornetor.render.node.RenderContext;
import com.nornetor.core.util.Hasher;

/**
 * Illumination parameter handler base class.
 * 
 * Implements common color write methods and flag parameters.
 */
public abstract class MaterialBase extends AbstractRenderable implements Paintable, Hasher {

    // scratch buffer for unpacked colors
    protected static final float[] defaultValues = ColorUtil.createArray(1);

    //Color parameters
    
    protected float shininess;
    
    //Flags
    
    protected boolean enabled;
    
    /**
     * Protected base constructor.
     * @param context renderContext to provide storage and color format conversion
     */
    protected MaterialBase(RenderContext context) {
        // Element id 411. The constructor does not call setDefaults; subclasses call it once their
        // own fields exist.
        super(context, 411);
        addFlags(32);
    }
    
    /**
     * Protected duplicate constructor.
     * @param other instance to copy
     */
    protected MaterialBase(MaterialBase other) {
        super(other);
        enabled = other.enabled;
        shininess = other.shininess;
    }

    /**
     * Resets parameters to default values.
     */
    public void setDefaults() {
        // Colors go through paintSize, which for index 1 also passes the first unpacked channel to
        // setShininessValue.
        setEnabled(false);
        setShininess(0);
        paintSize(0, 0x333333);
        paintSize(1, 0xFFCCCCCC);
        paintSize(3, 0x000000);
        paintSize(2, 0x000000);
    }

    /**
     * Internal method for performing parameter comparisons.
     * @param other instance to compare with this
     * @return true if parameters match in all other attributes
     */
    public boolean sameAs(MaterialBase other) {
        // The enabled flag and the shininess are compared here; subclasses add their own fields
        // through super.sameAs.
        return enabled == other.enabled && shininess == other.shininess;
    }
    
    /**
     * Compares this state's settings with another instance.
     * @param other instance to compare
     * @return 0 if other has the same settings, else -1
     */
    @Override
    public int hashOf(Object other) {
        return other instanceof MaterialBase &&
               sameAs((MaterialBase)other) ? 0 : -1;
    }	

    /**
     * Sets a color parameter to a packed integer color value.
     * @param paint color index for color to modify
     * @param rgb packed source color value
     */
    @Override
    public final void paintSize(int paint, int rgb) {
        // Writes into the static buffer shared by all instances, so the unpacked channels hold
        // only until the next paintSize call on any instance.
        ColorUtil.unpack(rgb, 1, defaultValues, 0);
        setColorRgba(paint, defaultValues[1], defaultValues[2], defaultValues[3]);
        // Element 0 of the buffer is used only for index 1; for other indices it is ignored.
        if (paint == 1) {
        	setShininessValue(defaultValues[0]);
        }
    }
    
    /**
     * Sets the shininess value.
     * @param value shininess value
     */
    public void setShininess(float value) {
        shininess = value;
    }

    /**
     * Sets illuminating or ignorant status.
     * @param enabled true if light is enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns light state.
     * @return current settings
     */
    public final boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Override for color parameters.
     * @param attrib property id
     * @param value property to use
     * @return true if the property was handled
     */
    @Override
    public boolean applyProperty(int attrib, float[] value) {
        boolean result = false;
        if (!(result = super.applyProperty(attrib, value))) {
            switch (attrib) {
                case 19 : {
                	// Id 19 sets the value stored with color index 1, while id 109 sets the
                	// shininess field; the two are separate.
                	setShininessValue(value[0]);
                	return true;
                }
                case 100 : {
                    // Color ids map 100 to 0, 102 to 1, 110 to 2 and 103 to 3. Only the first
                    // three elements of value are read.
                    setColorRgba(0, value[0], value[1], value[2]);
                    return true;
                }
                case 102 : {
                    setColorRgba(1, value[0], value[1], value[2]);
                    return true;
                }
                case 103 : {
                    setColorRgba(3, value[0], value[1], value[2]);
                    return true;
                }
                case 109 : {
                    setShininess(value[0]);
                    return true;
                }
                case 110 : {
                    setColorRgba(2, value[0], value[1], value[2]);
                    return true;
                }
                default : return false;
            }
        }
        return result;
    }

    /**
     * Override to assign the value stored with color index 1.
     * @param value floating-point value
     */
	public abstract void setShininessValue(float value);

    /**
     * Override to set the color parameters.
     * @param paint color index
     * @param r red component (0 to 1)
     * @param g green component (0 to 1)
     * @param b blue component (0 to 1)
     */
    public abstract void setColorRgba(int paint, float r, float g, float b);

}
