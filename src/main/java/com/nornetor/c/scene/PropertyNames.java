/*
 * Static tables mapping an axis index 0 to 2 to velocity property names, a body type index to its
 * name and back, and booleans to TRUE or FALSE.
 */
package com.nornetor.c.scene;

import com.nornetor.c.text.StringUtil;

public abstract class PropertyNames
{
	private final static String[] velocityNames =
	{
		"velocityX", "velocityY", "velocityZ",
	};
	private final static String[] velocityMinNames =
	{
		"velocityDevMinX", "velocityDevMinY", "velocityDevMinZ",
	};
	private final static String[] velocityMaxNames =
	{
		"velocityDevMaxX", "velocityDevMaxY", "velocityDevMaxZ",
	};
	private final static String[] bodyTypeNames = 
	{
		"STATIC", "DYNAMIC", "KINEMATIC",  
	};

	public static String boolToString(boolean f)
	{
		return f ? "TRUE" : "FALSE";
	}
	
	public static boolean stringToBool(String s)
	{
		// Only the exact text TRUE is true; "true", null and any other text give false.
		return "TRUE".equals(s);  	
	}
	
	public static String velocityName(int axis)
	{
		// Axis 0 gives velocityX, 2 gives velocityZ; an index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException here and in the other lookups.
		return velocityNames[axis];
	}
	
	public static String velocityMinName(int axis)
	{
		return velocityMinNames[axis];
	}

	public static String velocityMaxName(int axis)
	{
		return velocityMaxNames[axis];
	}
	
	public static String bodyTypeName(int type)
	{
		return bodyTypeNames[type];
	}
	
	public static int bodyTypeIndex(String name)
	{
		// Inverse of bodyTypeName over the same table, e.g. DYNAMIC maps back to 1.
		return StringUtil.indexOf(bodyTypeNames, name);
	}
}
