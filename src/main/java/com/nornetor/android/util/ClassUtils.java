package com.nornetor.android.util;

import com.nornetor.c.base.Base;

public class ClassUtils extends Base {	
	/**
	 * Check to see if a class exists in the current context
	 * */
	public static boolean isClassPresent(final String name) {
		// Stays null when the lookup throws, so unknown names give false. A found class is also
		// initialized.
		Class<?> clazz = null;
		try {
			clazz = Class.forName(name);
		} catch (final ClassNotFoundException ex) {
			// ignored
		}
		return clazz != null;
	}

}
