package com.nornetor.scene.shape;

import com.nornetor.core.util.Filter;

/** Match a Shape to its required baseName. */
public class ShapeFilter extends Filter
{
	private int mask, value;
	private String name, variants[];
	private boolean anyVariant;
	
	/** 
	 * Match a Shape to its required baseName. 
	 * If there is a required name it must match
	 * Flags must test positive against the mask,value pair 
	 */
	public void setMatchCriteria(
		int mask,
		int value,
		String name, 
		String variants[],
		boolean anyVariant)
	{
		this.mask = mask;
		this.value = value;
		this.name = name;
		this.variants = variants;
		this.anyVariant = anyVariant;
	}

	//===========================================================================
	// Filter
	//===========================================================================
	
	/* (non-Javadoc)
	 * @see com.nornetor.core.util.Filter#accepts(java.lang.Object)
	 */
	public final boolean accepts(Object obj)
	{
		Shape shape;
		if (obj instanceof Shape)
			shape = (Shape) obj;
		else if (obj instanceof ShapeHolder)
			shape = ((ShapeHolder) obj).getShape();
		else
			shape = null;
			
		// Every test must pass. A null name or null variants skips that test. anyVariant true
		// requires at least one listed variant, and false requires none of them.
		return shape != null 
			&& shape.testFlags(mask, value)
			&& (name == null || name.equals(shape.getBaseName()))
			&& (variants == null || (shape.hasAnyVariant(variants) == anyVariant));
	}

}
