/*
 * Shallow copy of a Hashtable: a new table of the source's size holding the same key and value
 * references, with null input giving null.
 */
package com.nornetor.core.util;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HashtableUtil {

	public static Hashtable cloneTable(Hashtable src) {
		Hashtable out;
		if (src == null) {
			out = null;
		} else {
			out = new Hashtable(src.size());
			Enumeration enumeration = src.keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				out.put(key, src.get(key));
			}
		}
		return out;
	}
}
