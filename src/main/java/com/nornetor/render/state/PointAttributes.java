package com.nornetor.render.state;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.AbstractRenderable;
import com.nornetor.render.node.RenderContext;
import com.nornetor.core.util.Hasher;

/**
 * API-independent point rendering state controller base.
 */
public class PointAttributes extends AbstractRenderable implements Hasher {
    
    //Attribute values
    
    protected int mode;
    protected float size;
    protected float minSize;
    protected float maxSize;
    protected int spriteMode;

    /**
     * Constructor.
     * @param context attribute value container constructor
     */
    protected PointAttributes(RenderContext context) {
        // Element id 408. The constructor does not call resetDefaults, so the fields keep Java
        // zero values (size 0, range 0 to 0) until resetDefaults is called.
        super(context, 408);
        addFlags(32);
    }

    /**
     * Duplicate constructor.
     * @param other instance to copy
     */
    protected PointAttributes(PointAttributes other) {
        super(other);
        mode     = other.mode;
        size     = other.size;
        minSize  = other.minSize;
        maxSize  = other.maxSize;
        spriteMode = other.spriteMode;
    }
    
    /**
     * Duplicate operator.
     * @return new instance with equivalent parameter values as this
     */
    @Override
    public Object copy() {
        return new PointAttributes(this);
    }

    /**
     * Restores default parameter values.
     */
    public void resetDefaults() {
        // Default values: size 1, range 0 to 1.
        setMode(0);
        setSize(1f);
        setSizeRange(0, 1);
        setSpriteMode(0);
    }

    /**
     * Compares all parameters.
     * @param other instance to compare
     * @return true if all parameters are equal
     */
    public boolean sameAs(PointAttributes other) {
        // Sizes are compared as exact floats.
        return mode      == other.mode &&
               size      == other.size &&
               minSize   == other.minSize &&
               maxSize   == other.maxSize &&
               spriteMode == other.spriteMode;
    }

    /**
     * Compares this state's settings with another instance.
     * @param other instance to compare
     * @return 0 if other has the same settings, else -1
     */
    @Override
    public int hashOf(Object other) {
        return other instanceof PointAttributes &&
               sameAs((PointAttributes)other) ? 0 : -1;
    }

    /**
     * Returns the point render mode.
     * @return mode value
     */
    public final int getMode() {
        return mode;
    }
    
    /**
     * Sets the point sprite color mode.
     * @param input sprite color mode
     */
    public void setSpriteMode(int input) {
        spriteMode = input;
    }

    /**
     * Sets the point size.
     * @param ptSize new point size value.
     */
    public void setSize(float ptSize) {
        size = ptSize;
    }

    /**
     * Sets the min and max point sizes.
     * @param min lowest size value
     * @param max highest size value
     */
    public void setSizeRange(float min, float max) {
        minSize = min;
        maxSize = max;
    }

    /**
     * Selects a mode.
     * @param newmode mode value
     */
    public void setMode(int newmode) {
        mode = newmode;
    }

    /**
     * Override to change parameter values.
     * @param attrib property id
     * @param value property to use
     * @return true if the property was handled
     */
    @Override
    public boolean applyProperty(int attrib, float[] value) {
        boolean result = false;
        // The base class gets the first chance; the switch runs only for ids it rejects.
        if (!(result = super.applyProperty(attrib, value))) {
            switch (attrib) {
                case 101 :
                    // value must hold at least one element, or ArrayIndexOutOfBoundsException is
                    // thrown.
                    setSize(value[0]);
                    return true;
                case 104 :
                    // Id 104 replaces only the maximum and 108 only the minimum. Nothing keeps the
                    // minimum at or below the maximum.
                    setSizeRange(minSize, value[0]);
                    return true;
                case 108 :
                    setSizeRange(value[0], maxSize);
                    return true;
                case 18 :
                    // keeps the top byte of the current value
                    setSpriteMode((spriteMode & 0xFF000000) |
                                  ColorUtil.pack(0, value, 0));
                    return true;
                default :
                    return false;
            }
        }
        return result;
    }
}
