package com.nornetor.c.aa.path;

/**
 * Utility methods for strings which represent file/resource paths.
 * 
 */
public abstract class PathUtil 
{
	/**
	 * Qualify a resource path. A path without a ':' gets a leading '/' and, if a
	 * scheme is given, the scheme prefix. If an extension is given and the path
	 * does not already have it, the extension is appended.
	 * 
	 * @param scheme	The scheme to prefix, or null
     * @param path		The original resource file or directory name
	 * @param ext		The required extension, or null
	 * @return The qualified path
	 */
	public static String resolve(final String scheme, final String path,
			final String ext)
	{
		// The path must be non-empty, since its first character is read. A path that already holds
		// a ':' is kept as it is, apart from the extension.
		String start = path;
		if (start.indexOf(':') == -1)
		{
			// no scheme yet: make the path start at the root
			if (start.charAt(0) != '/')
			{
				start = "/" + start;
			}			

			// The scheme goes in front of the added slash, so "session" and "global" give
			// "session:/global".
			if (scheme != null && scheme != null && start.indexOf(':') == -1)
			{
				start = scheme + ":" + start;
			}
		}
		if (ext != null)
		{
			// Only the last extension is compared, and case counts: "a.res" with "res" is
			// unchanged, while "a.txt" becomes "a.txt.res".
			String currentExt = simpleName(start);
			if (currentExt == null || !currentExt.equals(ext))
			{
				start = qualify(start, ext);
			}
		}
		return start;
	}
	
	/**
	 * Append the given extension to the given resource path
	 * @param base		The original resource file or directory name
	 * @param ext		The required extension
	 * @return The string form of base with the required ext added
	 */
	public static String qualify(final String base, final String ext)
	{
		return base + "." + ext;
	}
	
	/**
	 * Return the index of the last '.' character in the path, if it lies after
	 * the last '/'. Used by {@link #simpleName(String)} and
	 * {@link #regionMatches(String, String, int)}.
	 * 
	 * @param name The original resource file URL
	 * @return The index of the last '.' character, or -1 if none
	 */
	public static int lastDotIndex(final String name)
	{
		final int dotIndex = name.lastIndexOf('.');
        final int slashIndex = name.lastIndexOf('/');

        // A dot only counts after the last slash: "/a/b.c" gives 4, but "/a.b/c" gives -1.
        return (dotIndex != -1 && (slashIndex == -1 || dotIndex > slashIndex)) ?
        		dotIndex : -1;
    }
	
	/**
	 * Return the file extension from the path, or null.
	 * 
	 * @param name The original resource file or directory name
	 * @return The last extension in the name, without the separating '.' character
	 */
	public static String simpleName(final String name)
	{        
        final int dotIndex = PathUtil.lastDotIndex(name);

        // A trailing dot gives an empty string rather than null.
        return dotIndex == -1 ? null : name.substring(dotIndex + 1); 
    }
	
	/**
	 * Returns the part after the last '/', the whole name if it has no '/', and null if it ends
	 * with '/', as in "/a/".
	 */
	public static String fileName(final String name)
	{
		int slash = name.lastIndexOf('/');
		if (slash != -1)
		{
			return slash == name.length() - 1 ? null :
				name.substring(slash + 1);
		}
		return name;
	}
	
	public static String baseName(final String name)
	{
		final String file = fileName(name);
		if (file != null)
		{
			// The dot is searched within the file name only: "a.b.c" gives "a.b" and ".x" gives
			// "". A null file name passes through.
			int dot = file.lastIndexOf('.');
			if (dot != -1)
			{
				return file.substring(0, dot);
			}
		}
		return file;
	}
	
	/**
	 * Compare a part of the given name with the match string.
	 * Option bits: 2 starts after the last '/', otherwise 1 starts after the
	 * scheme separator; 4 leaves out the extension; 8 compares only the length
	 * of the match; 16 ignores case.
	 * 
	 * @param name		The path to compare
	 * @param match		The string to look for
	 * @param options	The option bits
	 * @return True if the selected region matches
	 */
	public static boolean regionMatches(final String name, final String match, 
			int options)
	{
		boolean result = false;
		int startAt = 0;
		int length = name.length();
		// Bit 2 wins over bit 1 when both are set.
		if ((options & 2) != 0)
		{
			int dotSlash = name.lastIndexOf('/');
			if (dotSlash != -1)
			{
				startAt = dotSlash + 1;
				length -= startAt;
			}
		}
		else if ((options & 1) != 0)
		{
			int dotSlash = name.indexOf(':');
			if (dotSlash != -1)
			{
				// Skips both ':' and the following '/': "session:/global" starts at 9, at
				// "global".
				startAt = dotSlash + ":/".length();
				length -= startAt;
			}
		}
		// "/a/b.res" with bits 2 and 4 leaves the one-character region "b".
		if ((options & 4) != 0)
		{
			int end = lastDotIndex(name); 
			if (end != -1)
			{
				// leave out the extension and its dot
				length -= name.length() - end;
			}
		}
		int matchLength = match.length();
		// Without bit 8 the match must fill the whole region, so this is an exact test. With bit 8
		// it is a prefix test.
		if (matchLength <= length)
		{
			result = name.regionMatches((options & 16) != 0, 
					startAt, match, 0, (options & 8) == 0 ? 
							length : matchLength);
		}
		return result;
	}
	
	/**
	 * Return the parent directory component of the given path
	 * 
	 * @param name The path to query the parent of 
	 * @return The parent path, or null if the path contains no '/'
	 */
	public static String parentPath(final String name)
	{
		int slash = name.lastIndexOf('/');
		// "/a" gives an empty string, not null.
		return slash == -1 ? null : name.substring(0, slash);
	}

	/**
	 * Return the parent directory component of the given path, ending 
	 * with '/'. 
	 * 
	 * @param name The path to query the parent of 
	 * @return The parent path, or '/' if the path contains no '/'
	 */
	public static String parentDir(final String name)
	{
		String dir = parentPath(name);
		// "a" and "/a" both give "/".
		return dir == null ? "/" : dir + "/";
	}
	
	/**
	 * @param name The path string to query
	 * @return True if the given name contains no "://" separator
	 */
	public static boolean isRelative(final String name)
	{
		// "session:/global" has no "://", so it counts as relative.
		return name.indexOf("://") == -1;
	}

	/**
	 * @param name The resource name to parse
	 * @return The scheme portion of the given name
	 */
	public static String getScheme(final String name)
	{
		final int colon = name.indexOf(':');
		return colon == -1 ? null : name.substring(0, colon);
	}

	/**
	 * @param name The resource name to parse
	 * @return The remaining portion of the input name after the scheme. If a 
	 * 		scheme separator is not found, then returns the given string unchanged.
	 */
	public static String protocol(final String name)
	{
		return getScheme(name);
	}

	/**
	 * @return The extension of the given name, or null
	 */
	public static String resource(final String name)
	{
		return simpleName(name);
	}

	public static String stripScheme(final String name)
	{
		final int colon = name.indexOf(':');
		return (colon == -1) ? name : name.substring(colon+1);
	}
	
	public static String stripSchemeAndSlash(final String name)
	{
		String scheme = stripScheme(name);
		// Needs at least one character after the first ':'. "session:" fails here.
		return scheme.charAt(0) == '/' ? scheme.substring(1) : scheme;
	}
}
