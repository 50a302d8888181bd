package com.nornetor.c.aa.bundle;

import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.text.StringUtil;
import com.nornetor.xml.XmlConstants;

/**
 * All the paths used to locate bundle resources on the device
 * 
 * Dependencies: @link{PathUtil}, @link{XmlConstants}
 */
public class ResourcePaths
{
	private static String EXTENSION = "res";
	
	/**
	 * Extensions for resource table files
	 */
	public static final String[] DEFAULT_LOCALES = XmlConstants.TAG_NAMES;
	
	/**
	 * Extensions for string table files
	 */
	public static final String[] RESOURCE_DIRS = { EXTENSION };

	/**
	 * The path under which the bundle resources are stored.
	 */
	public static final String ROOT_PATH = 
			PathUtil.resolve("session", "global", null);
	
	/**
	 * Build the path of a string table file, placed in a subdirectory named
	 * by the language code unless that code is empty.
	 * 
	 * @param bundle The bundle name
	 * @param langCode The language code, or an empty string
	 * @return The path of the string table file
	 */
	public static String getResourcePath(String bundle, String langCode)
	{
		// "msg" and "fr" give "session:/global/fr/msg.res". An empty code gives
		// "session:/global/msg.res".
		return langCode.compareTo("") == 0 ? 
				ROOT_PATH + "/" + bundle + "." + EXTENSION : 
				ROOT_PATH + "/" + langCode + "/" + bundle + "." + EXTENSION;
	}

	public static String getTemporaryPath(final String bundle)
	{
		// "msg" gives "session:/global/_msg".
		return ROOT_PATH + "/_" + bundle;
	}
	
	/**
	 * Return the two character language code directory of the given path,
	 * or an empty string if the file is not in a subdirectory of the root path.
	 * 
	 * @param path The resource path to parse
	 * @return The language code, or an empty string
	 */
	public static String getLocaleOf(String path)
	{
		String start = ROOT_PATH + "/";
		int base = path.indexOf(start);
		
		// The root prefix "session:/global/" is 16 characters long, so the code starts at index 16
		// of a root-relative path.
		int lang = start.length() + base;
		// Assumes a two-character code: "session:/global/fr/msg.res" gives "fr".
		return base == -1 || path.indexOf('/', lang) == -1 ? "" : path.substring(lang, lang + 2);
	}

	/**
	 * Swap the entries of the given file list so that the empty string 
	 * name value is first
	 * 
	 * @param names The list of file names; must not be null
	 */
	public static final void moveEmptyFirst(String[] names)
	{
		/*
		 * move the empty string to the front
		 */
		int old = StringUtil.indexOf(names, "");
		// Only the first empty entry is moved. The entry it swaps with takes its old place.
		if (old != -1 && old != 0)
		{
			String value = names[0];
			names[0] = names[old];
			names[old] = value;
		}
	}
}
