package com.nornetor.scene.shape;

import com.nornetor.array.ObjectArray;

/**
 * Some string manipulation utilities for variant names.
 */
abstract public class ShapeNames
{

	//================================================================
	
	public static String joinVariants(String name, String variants[])
	{
		String result;
		
		// Without variants the name is returned as is. An empty array also gives just the name.
		if (variants == null)
			result = name;
		else
		{
			StringBuffer buf = new StringBuffer(name.length() * 2);
			buf.append(name);
			for (int i=0; i<variants.length; i++)
			{
				buf.append('_');
				buf.append(variants[i]);
			}
			result = buf.toString();
		}
		return result;
	}
	
	//================================================================
	/** Ensures that a Shape name contains the variant, appending it if missing.
	 * @param name {@link Shape} name, may have variants
	 * @param variant substring to search for (or not)
	 * @return name with the variant
	 */
	public static String addVariant(String name, String variant)
	{
		int i = indexOfVariant(name, variant);
		// A new variant is appended at the end, and an existing one leaves the name unchanged.
		// Example: ("blob_A", "C") gives "blob_A_C".
		return i == -1 ? name + '_' + variant : name;
	}
	
	//================================================================
	/** If the specified variant exists in this name, remove it
	 * Can't just strip variant and '_', e.g name AA_A 
	 * @param name {@link Shape} name, may have variants
	 * @param variant substring to search for (if available, to be removed)
	 * @return name without variant
	 */
	public static String removeVariant(String name, String variant)
	{
		String result;
		int i = indexOfVariant(name, variant);
		if (i == -1)
			result = name; // wasn't there
		else
		{
			// Removes the '_' together with the token. Example: ("AA_A_B", "A") has i=2 and at=4,
			// giving "AA" + "_B" = "AA_B".
			int at = i + 1 + variant.length();
			String a = name.substring(0, i);
			if (at < name.length())
				result = a + name.substring(at);
			else
				result = a;
		}
		return result;
	}
	
	//================================================================
	public static String setVariant(String name, String variant, boolean setting)
	{
		return setting ? addVariant(name, variant) : removeVariant(name, variant);
	}
	
	//================================================================
	/** Search for variant in name, replace it with a new variant
	 * Returns the new name, or null if there was no old one to replace
	 * @param name string, inc possible variants eg blob1_A_C
	 * @param oldVariant variant to search for
	 * @param newVariant variant to replace with
	 * @return new string, with old variant replaced, or null if not present */
	public static String replaceVariant(String name, String oldVariant, String newVariant)
	{
		String result;
		int i = indexOfVariant(name, oldVariant);
		if (i == -1)
			result = null;
		else
		{
			int at = i + 1 + oldVariant.length();
			// Keeps the '_' and swaps only the token. Example: ("blob1_A_C", "A", "B") has i=5 and
			// at=7, giving "blob1_B_C".
			String a = name.substring(0, i + 1);
			result =  a + newVariant + name.substring(at);
		}
		return result;
	}
	
	//================================================================
	/**
	 * Does any of the (variant) tokens in this name match the specified string?
	*/
	public static boolean hasVariant(String name, String variant)
	{
		return indexOfVariant(name, variant) != -1;
	}
	
	//================================================================
	/**
	 * Do the delimited tokens in this name contain variant?
	 * @param name string, (variant)tokens separated by '_'
	 * @param variant single token of length>0
	 * @return index of the '_' preceding the variant, or -1
	 */
	public static int indexOfVariant(String name, String variant)
	{
		int result = -1;
		// A null variant gives -1. The name must be non-null.
		if (variant != null)
		{
		   	int limit = name.length();
		    int sublen = variant.length();
		    
		   	L0: for (int from = 0; from < limit; )
		    {
		    	// Only tokens after a '_' are checked, so the base name never counts as a variant.
		    	// ("A_B", "A") gives -1.
		    	from = name.indexOf('_', from);
		    	if (from == -1)
		    		break L0;
		    	
				int to = from + 1;
				// The match must start right after the '_' and end at '_' or at the end of the
				// name. "AA" is not found in "x_AAB".
				int i = name.indexOf(variant, to);
			    if (i == to)
			    {
				    to += sublen;
			    	if (name.length() == to || name.charAt(to) == '_')
			    	{
			    		result = from;
			    		break L0;
			    	}
				}
			    from++; // continue after this separator
		    }
		}
	    return result;
	}
	
	//================================================================
	/**
	 * Copy the ShapeIds of the {@link Identifiable} entries in source
	 * to the target array
	 */
	public static void copyShapeIds(ObjectArray source, ObjectArray target)
	{
		int count = source.size();
		for (int i=0; i<count; i++)
		{
			Object obj = source.get(i); 
			if (obj instanceof Identifiable)
			{
				Identifiable id = (Identifiable) obj;
				// Ids are added even when null.
				target.add(id.getShapeId());
			}
		}
	}
}
