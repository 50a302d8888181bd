package com.nornetor.scene.shape;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.util.Disposable;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.tag.TagSearch;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of available shapes, organised in {@link ShapeGroup}s.
 * Shapes are added with
 * {@link #addShape(String, String, String[], int, String, String, TileGrid, int, int, int, float)},
 * and the order in which they are added is the order used by
 * {@link #queryShapeIds(int, int, String, String[], boolean)}.
 */
abstract public class ShapeRegistry
implements Disposable
{
	/**
	 * Created on the first addNameOverride. While null, resolveOverride returns null.
	 */
	private Hashtable overrideMap;
	
	// All shapes in this registry, keyed by String shapeId
	private Hashtable shapesById = new Hashtable(32);
	
	// List of shapeIds in the order they were added
	private ObjectArray shapeIds = new ObjectArray(32, 32);
	/**
	 * Holds ShapeGroup entries in creation order. getShapeCount and getGroup index into it.
	 */
	private ObjectArray shapes = new ObjectArray(8, 16);	

	//================================================================
	/** Release the contents of this registry */
	public void dispose()
	{
		// After dispose the registry cannot be used, because lookups dereference the nulled
		// fields.
		shapesById = null;
		shapeIds = null;
		shapes = null;
	}

	//================================================================
	//
	//  Shape Groups
	//
	//================================================================
	public final int getShapeCount() { return shapes.size(); }

	public final ShapeGroup getGroup(int which)
	{
		return (ShapeGroup) shapes.get(which);
	}
	
	public final ShapeGroup findGroup(String baseTag)
	{
		int i = TagSearch.indexOfNamedIn(shapes, baseTag, 0);
		return i==-1 ? null : getGroup(i);
	}

	//================================================================
	//
	//  Shapes
	//
	//================================================================
	
	public final int getShapeIdCount()
	{
		return shapeIds.size();
	}
	
	public final Shape getShapeAt(int index)
	{
		return getShapeById(getShapeIdAt(index));
	}
	
	public final String getShapeIdAt(int index)
	{
		return (String) shapeIds.get(index);
	}

	//================================================================
	// Look up a registered shape by its complete shapeId.
	public final Shape getShapeById(String shapeId)
	{   		
		// The only fallback is FLIPX. "t_A_FLIPX" resolves through "t_A", and the flipped result
		// is not put into shapesById here.
		Shape result = (Shape) shapesById.get(shapeId);
		/** 
		 * Might not be stored, because there's a variant 
		 * that wasn't registered...
		 */
		if (result == null)
		{	
			// Couldn't find it, but perhaps it's a flipped form of a registered one
			if (result == null && ShapeNames.hasVariant(shapeId, "FLIPX"))
			{
				String baseId = ShapeNames.removeVariant(shapeId, "FLIPX");
				Shape baseShape = (Shape) shapesById.get(baseId);
				if (baseShape != null)
					result = flipShape(baseShape);
			}
		}
		return result;
	}
			
	//================================================================
	public final String resolveOverride(String name)
	{
		// Returns null when there is no map or no key matches.
		return overrideMap == null ? null : matchPrefix(name, overrideMap);
	}
	//================================================================
	/** 
	 * Add an override mapping.
	 * A key ending in "@" matches any name that begins with it.
	 */
	public void addNameOverride(String from, String to)
	{
		if (overrideMap == null)
			overrideMap = new Hashtable();
		// A repeated key replaces the earlier mapping.
		overrideMap.put(from, to);
	}

	//================================================================
	/** 
	 * Create the flipped form of a registered shape.
	 */
	protected abstract Shape flipShape(Shape base);
	
	//================================================================
	/**
	 * Register a shape, creating its group if needed
	 */
	public Shape addShape(
		String groupName,
		String baseName,
		String variants[],
		int shapeFlags, 
		String defaultVariant,
		String variantKey,
		
		TileGrid rawImage,
		int before,
		int columns,
		int dataFlags,
		float scale)
	{
		// Locate or create the group for these variants
		ShapeGroup group = findGroup(groupName);
		if (group == null)
		{
			// defaultVariant applies only when the group is created. Later calls cannot change it.
			group = new ShapeGroup(groupName, defaultVariant);
			shapes.add(group);
		}

   		String allVariants[] = variants;
		// The key is registered with the group and appended as the last variant. Variants {A} with
		// key "B" give {A, B} and an id ending "_A_B".
		if (variantKey != null)
		{
			group.addVariant(variantKey);
			
			if (variants == null)
				allVariants = new String[] { variantKey };
			else
			{
				allVariants = (String[]) ArrayUtil.copyIntoTyped(
					variants,
					new String[variants.length + 1]);
				allVariants[allVariants.length-1] = variantKey;
			}
		}
			
		// Subclasses supply their own Shape type through createShape.
		Shape shape = createShape(group, baseName, allVariants);
		group.addShape(shape);
		
		// Insert the shape data into the group
		shape.addFlags(shapeFlags);
		shape.initShapeData(rawImage, before, columns);
		// Zero flags and a scale of 1.0 leave the fragment's settings untouched.
		if (dataFlags != 0)
			shape.getShapeData().setFlags(dataFlags);
		if (scale != 1.0f)
			shape.getShapeData().setScale(scale);
			
		// store explicit shapes and the order in which they are read
		String key = shape.getShapeId(); 
		// A repeated id replaces the map entry but is listed again in shapeIds. Ordered walks then
		// reach the later shape twice.
		shapesById.put(key, shape);
		shapeIds.add(key);
		return shape;
	}
	
	//================================================================
	/** Find a shape the same as specified, but with A replaced with B */ 
	public final Shape getRenamedShape(Shape shape, String oldVariant, String newVariant)
	{
		String id = shape.getShapeId();
		String newId = ShapeNames.replaceVariant(id, oldVariant, newVariant);
		return newId == null ? null : getShapeById(newId);
	}
	
	public final Shape getFlippedShape(Shape shape)
	{
		String id = shape.getShapeId();
		// Toggles FLIPX: "t_A" becomes "t_A_FLIPX", and back again.
		id = ShapeNames.setVariant(id, "FLIPX", ! ShapeNames.hasVariant(id, "FLIPX"));
		return getShapeById(id);
	}
	
	//================================================================
	/** 
	 * Passes each shape the sink accepts on to it, stopping when the sink
	 * reports 1. Returns the number of accepted shapes.
	 */
	public int countMatches(CountingSink sink)
	{
		int result = 0;
		// Walks in registration order. When process returns 1 the walk stops, and that shape is
		// already counted.
		int count = getShapeIdCount();
	    for (int i=0; i<count; i++)
		{
			Shape shape = getShapeAt(i);
			if (sink.accepts(shape))
			{
			    result++;
				if (sink.process(shape) == 1)
					break;
			}		
		}
		return result;
	}
	
	//==========================================================================
	/**
	 * Return a filtered list of shapes
	 * @param baseName or null to accept all names
	 */
	public ObjectArray queryShapeIds(int hasFlags, int mask, String baseName, String variants[], boolean anyOf)
	{
		CountingSink engine = new CountingSink();
		ShapeFilter filter = new ShapeFilter();
		
		// A null baseName accepts every name. Ids come back in registration order.
		filter.setMatchCriteria(hasFlags, mask, baseName, variants, anyOf);
		engine.configure(new ObjectArray(32), filter);
		
		countMatches(engine);
		return engine.getTarget();
	}
	
	//================================================================
	/** Extract all the group names and variant names referenced in this list of ids */
	public void collectNames(ObjectArray shapeIds, ObjectArray groupArray, ObjectArray variantArray)
	{
		for (int i=0, count=shapeIds.size(); i<count; i++)
		{
			String shapeId = (String) shapeIds.get(i);
			// Every id must be registered or resolvable through FLIPX, or this throws
			// NullPointerException.
			ShapeGroup group = getShapeById(shapeId).getGroup();

			String groupBaseName = group.getTag();
			if (! groupArray.containsLast(groupBaseName))
				groupArray.add(groupBaseName);
				
			int matchedVariantIndex = group.indexOfVariant(getShapeById(shapeId));
			
			String variantName;
			// A shape matching no group variant reports the group default. Null names are never
			// added.
			if (matchedVariantIndex == -1)
				variantName = group.getDefaultName();
			else
				variantName = group.getVariantName(matchedVariantIndex);
				
			if (variantName != null && ! variantArray.containsLast(variantName))
				variantArray.add(variantName);
		}
	}

	//================================================================
	/** 
	 * Find the first key in the map that is a prefix of the name, where the
	 * prefix is the whole name, is followed by '_' in the name, or ends in '@'.
	 * 
	 * @param name a string to match against... eg "AA_ZZ" 
	 * @param map of prefix mappings eg "AA" -> "BB"
	 * @return the mapped value followed by the rest of the name, eg "BB_ZZ",
	 * or null if no key matches
	 */
	protected String matchPrefix(String name, Hashtable map)
	{
		String result = null;
		
		// Hashtable key order is unspecified, so when several keys match, which one wins is
		// undefined.
		Enumeration catalog = map.keys();
		L0: while (catalog.hasMoreElements())
		{
			String key = (String) catalog.nextElement();
			if (name.startsWith(key))			
			{		
				int length = name.length();			
				int keyLength = key.length();			
				// The length test comes first, which keeps charAt(keyLength) in range. Key "AA"
				// matches "AA" and "AA_ZZ" but not "AAB". Key "AA@" mapped to "BB" turns "AA@Q"
				// into "BBQ".
				if (length == keyLength
				|| name.charAt(keyLength) == '_'
				|| key.charAt(keyLength-1) == '@')
				{
					result = ((String) map.get(key)) + name.substring(keyLength);
					break L0;
				}
			}
		}
		
		return result;			
	}

	/** Create a shape instance... specialisations of registry will need their own */
	protected Shape createShape(ShapeGroup group, String baseName, String variants[])
	{
		return new Shape(group, baseName, variants);
	}
}
