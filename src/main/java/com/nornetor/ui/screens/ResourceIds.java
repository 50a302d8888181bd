/*
 * Converts between short ids and four-character keys under the cloud path.
 */
package com.nornetor.ui.screens;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.aa.path.PathUtil;

public abstract class ResourceIds
{
	private final static char[] prefix = { 'g' };

	public static String toCloudKey(String suffix)
	{
		// Builds the prefix, then the first suffix char, then two zeros: suffix "5" gives "g500".
		// The suffix must not be empty.
		StringBuffer sb = new StringBuffer("0000");
		sb.setCharAt(0, prefix[0]);
		sb.setCharAt(1, suffix.charAt(0));
		return PathUtil.resolve("cloud", sb.toString(), null);
	}

	public static String fromCloudKey(String key)
	{
		String s = PathUtil.baseName(PathUtil.stripSchemeAndSlash(key));
		// Only a four-character base name that starts with a prefix char maps back, to that char's
		// index; anything else gives null.
		if (s.length() == 4)
		{
			char c = s.charAt(0);
			int pos = ArrayUtil.indexOf(prefix, c);
			if (pos != -1)
				return Integer.toString(pos);
		}
		return null;
	}
}
