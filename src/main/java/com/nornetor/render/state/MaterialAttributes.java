package com.nornetor.render.state;

import com.nornetor.array.ArrayUtil;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;

/**
 * Material handler storing four colors in a 16-float array.
 */
public class MaterialAttributes extends MaterialBase {
    
    /**
     * Each color index owns four floats starting at index times 4, so index 2 starts at 8. A paint
     * value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] componentOffsets = {0, 4, 8, 12};

    /**
     * 16 floats hold 4 colors of 4 floats each.
     */
    protected final float[] matrix = new float[16];
    
    /**
     * Duplicate constructor.
     * @param other instance to copy
     */
    protected MaterialAttributes(MaterialAttributes other) {
        super(other);
        // Copies all 16 floats, including the index-1 value at matrix[7].
        System.arraycopy(other.matrix, 0, matrix, 0, matrix.length); 
    }
    
   /**
    * Standard constructor.
    * @param context interface for conversion routines & resource storage
    */
    protected MaterialAttributes(RenderContext context) {
        super(context);
        // setDefaults runs here, after matrix is initialized; called from the base constructor, it
        // would find matrix null.
        setDefaults();
    }

    /**
     * Duplicate operator.
     * @return new instance with equivalent parameter values as this
     */
    @Override
    public Object copy() {
        return new MaterialAttributes(this);
    } 

    /**
     * Compares all parameters, including the color array.
     * @param other instance to compare
     * @return true if all parameters are equal
     */
    @Override
    public boolean sameAs(MaterialBase other) {
        // mismatch returns -1 when the arrays are equal. other must be a MaterialAttributes, or
        // the cast throws.
        return super.sameAs(other) &&
               ArrayUtil.mismatch(matrix, ((MaterialAttributes) other).matrix) == -1;
    }
    
    /**
     * Sets a color parameter using floating-point channels.
     * @param paint color index for color to modify
     * @param r red component (0 to 1)
     * @param g green component (0 to 1)
     * @param b blue component (0 to 1)
     */
    @Override
    public void setColorRgba(int paint, float r, float g, float b) {
        // matrix[7] is the last float of index 1's block (offsets 4 to 7). Passing it back keeps
        // the stored value when the color changes; other indices get 1f.
        ColorUtil.store(paint == 1 ? matrix[7] : 1f, r, g, b, 2, matrix, componentOffsets[paint]);
    }

    /**
     * Assigns the value stored with color index 1.
     * @param value floating-point value
     */
    @Override
	public void setShininessValue(float value) {
		matrix[7] = value;
	}

    /**
     * Returns a packed color value.
     * @param paint color index
     * @return current color value
     */
    @Override
    public final int mapIndex(int paint) {
        // Reads the same four-float block that setColorRgba writes.
        return ColorUtil.pack(2, matrix, componentOffsets[paint]);
    }
}
