package com.nornetor.scene.shape;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.text.StringArrayFactory;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.resource.KeyFormatter;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceRef;
import com.nornetor.tag.Named;

/**
 * Group of shapes to share a common prefix and set of properties
 */
public class ShapeGroup extends BitFlags
implements Named
{
	private String name;
	/**
	 * Null until the first addVariant. Until then getVariantCount reports 1 if there is a default,
	 * else 0.
	 */
	private ObjectArray variantNames;				// eg A, B etc
	private ObjectArray variantProperties;
	private String prefix;
	private KeyFormatter keyFormatter;
	
	/** shapes belonging to this group */
	private ObjectArray extras = new ObjectArray(32, 32);
	private String defaultName; 	// eg "1", giving variant names 1_A etc

	//================================================================
	/**
	 *	Create a shape group with the specified name and default variant. 
	 */
	public ShapeGroup(String name, String defaultVariant)
	{
		setName(name);
		this.defaultName = defaultVariant;
	}
	
	//================================================================
	public void setName(String v) { name = v; }
	public final String getTag() { return name; }

	public final String getDefaultName() { return defaultName; }
	
	/**
	 * Return the Nth variant name, prefixed by the default name if that is non-empty
	 * @param which index
	 * @return the variant (or default)
	 */
	public final String getVariantName(int which)
	{
		String result;
		// A null default gives null for every index. Without variants, the default is returned
		// whatever the index.
		if (defaultName == null || variantNames == null)
			result = defaultName;
		else
		{
			result = (String) variantNames.get(which);
			// defaultName + "_" + variant
			if (defaultName.length() > 0)
				result = defaultName + '_' + result; 
		}
		return result;
	}
	
	/**
	 * Extract and compile a name from the group's static base, optional variant and the shape's active variants
	 */
	public final String getVariantNameFor(Shape me)
	{
		String result;
		// A null default gives null, whatever variants the shape has.
		if (defaultName == null)
			result = null;
		else
		{
			// use the first matching variant, else the default name
			int match = indexOfVariant(me);
			result = match == -1 ? defaultName : getVariantName(match);
		}
		return result;
	}
	
	public final int getVariantCount()
	{
		return (variantNames == null) ?
			(defaultName == null ? 0 : 1) : 
			variantNames.size();
	}
	
	/**
	 * Add a new variant name, if not already present
	 */
	public void addVariant(String v)
	{
		if (variantNames == null)
			variantNames = new ObjectArray(1, 8, StringArrayFactory.getInstance());
		if (! variantNames.containsLast(v))
			variantNames.add(v);
	}
	
	/**
	 * Returns the variant names, or null if there are none
	 */
	public final String[] getVariantNames()
	{
		String result[];
		if (variantNames == null)
			result = null; 
		else
		{
			// indexOfVariant loops to names.length, so this array must hold exactly the variants.
			variantNames.trimToSize();
			result = (String[]) variantNames.getArray();
		}
		return result;
	}
	
	/** @param shape is a shape instance. Which variant was matched? */
	public int indexOfVariant(Shape shape)
	{
		String names[] = getVariantNames();
		int result = -1;
		if (names != null)
		{
			// The first variant in group order wins, not the first in the shape's own order.
			L0: for (int i=0; i<names.length; i++)
			{
				if (shape.hasVariant(names[i]))
				{
					result = i;
					break L0;
				}
			}
		}
		return result;
	}
	
	protected final ResourceRef propertyFor(Shape shape)
	{
		ResourceRef result;
		if (variantProperties == null)
			result = null;
		else if (variantNames == null)
			result = propertyAt(0);
		else
		{
			int match = indexOfVariant(shape);
			result = match == -1 ? null : propertyAt(match);
		}
		return result;
	}
	
	public final boolean isEnabled(Shape shape)
	{
		ResourceRef p = propertyFor(shape);
		return p == null ? false : p.hasValue();
	}
	
	public final ImageData getProperty(Shape shape)
	{
		ResourceRef p = propertyFor(shape);
		return p == null ? null : (ImageData) p.getValue();
	}
	
	public void setPrefix(String prefix, KeyFormatter formatter)
	{
		this.prefix = prefix;
		this.keyFormatter = formatter;
	}

	public final String getPrefix()
	{
		return prefix;
	}
	
	/** Add a shape to this group */
	public void addShape(Shape shape)
	{ 
		extras.add(shape); 
	}

	/** @return True if the shape was added to this group */
	public final boolean contains(Shape shape)
	{
		return extras.contains(shape);
	}

	//========================================================================
	public void updateState(ResourceBank res, String filteredNames[])
	{
		/** Link the variant data to the existing variant names */
		int count = getVariantCount();
		// Properties are built once, on the first call. Variants added later get no property.
		if (count > 0)
		{
			String names[] = new String[count];
			for (int i=0; i<count; i++)
				names[i] = getVariantName(i);
			
			if (variantProperties == null)
			{
				variantProperties = new ObjectArray(count, count);
				for (int i=0; i<count; i++)
				{
					ResourceRef p = makeProperty(names[i]);
					variantProperties.add(p);
				}					
			}
			
			// The filteredNames dictate which variants should be loaded,
			// unless flag 2 is set, in which case all are
			for (int i=0, argc=variantProperties.size(); i<argc; i++)
			{
				ResourceRef prop = (ResourceRef) variantProperties.get(i);
				boolean inFilter;
				// Flag 2 loads every variant. Otherwise a variant loads only on an exact name
				// match, and filteredNames must then be non-null.
				if (hasAnyFlag2(2))
					inFilter = true;
				else
				{	
					inFilter = false;
					String name = names[i];
					for (int j=0; ! inFilter && j<filteredNames.length; j++)
						inFilter = name.equals(filteredNames[j]);
				}
				prop.updateLoad(res, inFilter);
			}
		}
	}
	
	public void applyState(ResourceBank res)
	{
		if (variantProperties != null)
		{
			for (int i=0, argc=variantProperties.size(); i<argc; i++)
			{
				ResourceRef prop = (ResourceRef) variantProperties.get(i);				
				prop.loadValue(res);
			}
		}
	}
	
	//========================================================================
	private ResourceRef makeProperty(String suffixName)
	{
		// The prefix is applied before formatting. Prefix "t/" with "1_A" gives "t/1_A". With flag
		// 4 set, keyFormatter must already be assigned.
		if (prefix != null)
			suffixName = prefix + suffixName;
			
		// with flag 4 set, the key is passed through the formatter
		String k = hasAnyFlag2(4) ? 
			keyFormatter.formatKey(2, suffixName) :
			suffixName;
		
		return new ResourceRef(2, k);
	}
	
	private ResourceRef propertyAt(int which)
	{ 
		return variantProperties == null ? 
			null : (ResourceRef) variantProperties.get(which); 
	}
}
