package com.nornetor.scene.shape;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.text.StringUtil;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TileGrid;

/**
 * An entry in the {@link ShapeRegistry}, representing one rendered "shape".
 */
public class Shape extends BitFlags
implements Identifiable
{
	private String cachedShapeId;
	private ImageFragment shapeData;
	
	private final ShapeGroup group;
	private final String baseName;
	private final String variants[];
	
	/**
	 * Create the shape belonging to the specified group. 
	 * The baseName is the first part of the string-translated id.
	 * Optionally provide an array of variant names (or null).
	 */
	public Shape(ShapeGroup group, String baseName, String variants[])
	{
		this.group = group;
		this.baseName = baseName;
		this.variants = variants;
	}
	
	/** The group that this shape belongs to */
	public final ShapeGroup getGroup() { return group; }
	
	/** The string id of this shape, matches the id used in SceneEntity */
	public final String getShapeId()
	{
		// Built once and cached. The variants array is held by reference, so changing its contents
		// later leaves the cached id stale. Example: base "blob" with variants {A, C} gives
		// "blob_A_C".
		if (cachedShapeId == null)
			cachedShapeId = ShapeNames.joinVariants(baseName, variants);
		return cachedShapeId;
	}
	 
	/** The root name of this shape, eg of base_A it's "base" */
	public final String getBaseName()
	{
		return baseName;
	}
	 
	public final String getVariant(int which)
	{
		// Throws when the shape has no variants.
		return variants[which];
	}
	 
	public final String[] getVariants()
	{
		return variants;
	}
	
	public final boolean hasVariant(String find)
	{
		// Exact token match against this shape's own variants.
		return variants != null && StringUtil.indexOf(variants, find) != -1;
	}
	
	public final boolean hasAnyVariant(String get[])
	{
		return indexOfVariant(get) != -1;
	}
	
	public final int indexOfVariant(String get[])
	{
		int result = -1;
		// Returns the index into get, not into this shape's variants. The first match wins.
		for (int i=0; result==-1 && i<get.length; i++)
			if (hasVariant(get[i]))
				result = i;
		return result;
	}
	
	/** Set the ImageFragment holding this shape's image data */
	public void setShapeData(ImageFragment data)
	{
		this.shapeData = data;
	}
	
	/** Convenience method makes a ImageFragment calling {@link #setShapeData(ImageFragment)} */
	public final void initShapeData(
		TileGrid si, 
		int before,
		int offset)
	{
		setShapeData(new ImageFragment(si, null, before, offset));
	}
	
	public final ImageFragment getShapeData()
	{
		return shapeData;
	}
	
	//================================================================
	public final String getResolvedName()
	{
		return group.getVariantNameFor(this);
	}
}
