package com.nornetor.property;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.ValueComparer;

/**
 * Abstract class containing common operations when handling directly with
 * properties.
 */
public abstract class PropertyUtils {


	/**
	 * Collect every object with the specified property value into the destination array.
	 *
	 * @param objects
	 * @param name
	 * @param valueToMatch
	 * @param collectHere
	 */
	public static void collectMatching(final ObjectArray objects, final String name,
			final Object valueToMatch, final ObjectArray collectHere) {

		// Only the first size() slots of the backing array are scanned. Objects that are not a
		// PropertyHolder, or whose map is null, are skipped.
		final Object[] data = objects.getArray();

		int i = 0, total = objects.size();
		for(; i < total; i++) {

			final Object source = data[i];

			if(source instanceof PropertyHolder) {
				final PropertyMap props = ((PropertyHolder)source).getPropertyMap();
				if(props != null) {
					if(ValueComparer.areEqual(props.getValue(name), valueToMatch)) {
						collectHere.add(source);
					}
				}
			}
		}
	}


	/**
	 * Join two strings with a "." separator
	 * @param key
	 * @param separator
	 * @return
	 */
	public static String joinDot(final String key, final String separator) {
		// The second argument comes first: joinDot("x", "a") gives "a.x".
		return separator + "." + key;
	}


	/**
	 * Join two strings with a "_" separator
	 * @param key
	 * @param separator
	 * @return
	 */
	public static String joinUnderscore(final String key, final String separator) {
		// Arguments keep their order: joinUnderscore("x", "a") gives "x_a".
		return key + "_" + separator;
	}



	/**
	 * Store an integer property on this map
	 * @param access
	 * @param name
	 * @param value
	 */
	public static void putInt(final PropertyAccess access, final String name, final int value) {
		access.setProperty(name, new Integer(value));
	}


	/**
	 * Retrieve an integer from storage, or the default value if none can be read.
	 *
	 * @param reader
	 * @param name
	 * @param defaultValue Value to return if not set.
	 * @return Stored value, or the provided default value.
	 */
	public static int getIntOrDefault(final PropertyReader reader, final String name, final int defaultValue) {
		final Object v = reader.getProperty(name);
		int typed = defaultValue;

		// Reads an Integer, the first element of an int[], or decimal text, so "12" gives 12. Text
		// such as "1.5" and any other type give the default. An empty int[] throws.
		if(v instanceof Integer) {
			typed = ((Integer)v).intValue();

		} else if(v instanceof int[]) {
			typed = ((int[])v)[0];

		} else if(v instanceof String) {
			try {
				typed = Integer.parseInt((String)v);
			} catch(NumberFormatException e) {
			}
		}

		return typed;
	}


	/**
	 * Retrieve a stored integer property
	 *
	 * @param reader
	 * @param name
	 * @return Stored property, defaulting to 0 if not specified.
	 */
	public static int getInt(final PropertyReader reader, final String name) {
		// An absent or unreadable value gives 0.
		return getIntOrDefault(reader, name, 0);
	}


	/**
	 * Store a long property on this map
	 * @param access
	 * @param name
	 * @param value
	 */
	public static void putLong(final PropertyAccess access, final String name, final long value) {
		access.setProperty(name, new Long(value));
	}


	/**
	 * Retrieve a long from storage, or the default value if none can be read.
	 *
	 * @param reader
	 * @param name
	 * @param defaultValue Value to return if not set.
	 * @return Stored value, or the provided default value.
	 */
	public static long getLongOrDefault(final PropertyReader reader, final String name, final long defaultValue) {
		final Object v = reader.getProperty(name);
		long typed = defaultValue;

		// Only a Long is read, so a value stored with putInt returns the default here.
		if(v instanceof Long) {
			typed = ((Long)v).longValue();

		} else if(v instanceof long[]) {
			typed = ((long[])v)[0];

		} else if(v instanceof String) {
			try {
				typed = Long.parseLong((String)v);
			} catch(NumberFormatException e) {
			}
		}

		return typed;
	}


	/**
	 * Retrieve a stored long property
	 *
	 * @param reader
	 * @param name
	 * @return Stored property, defaulting to 0 if not specified.
	 */
	public static long getLong(final PropertyReader reader, final String name) {
		return getLongOrDefault(reader, name, 0);
	}


	/**
	 * Store a float property
	 *
	 * @param access
	 * @param name
	 * @param value
	 */
	public static void putFloat(final PropertyAccess access, final String name, final float value) {
		access.setProperty(name, new Float(value));
	}


	/**
	 * Retrieve a float property, or the default value if none can be read
	 *
	 * @param reader
	 * @param name
	 * @return Stored property, or the provided default value
	 */
	public static Float getFloatOrDefault(final PropertyReader reader, final String name, final float defaultValue) {

		final Object v = reader.getProperty(name);
		Float typed;

		// Only a Float, a Float[] or a String is read. Anything else, or text that cannot be
		// parsed, gives the default.
		if(v instanceof Float) {
			typed = ((Float)v).floatValue();

		} else if(v instanceof Float[]) {
			typed = ((Float[])v)[0];

		} else if(v instanceof String) {
			try {
				// Parsed text returns at once, boxed to Float.
				return Float.parseFloat((String)v);
			} catch(NumberFormatException e) {
				typed = defaultValue;
			}
		} else {
			typed = defaultValue;
		}

		return typed;
	}


	/**
	 * Retrieve a float property
	 *
	 * @param reader
	 * @param name
	 * @return Stored property, defaults to 0
	 */
	public static Float getFloat(final PropertyReader reader, final String name) {
		// The int 0 is widened to 0.0f.
		return getFloatOrDefault(reader, name, 0);
	}



	/**
	 * Store a boolean on the specified object
	 *
	 * @param access
	 * @param key
	 * @param value
	 */
	public static void putBoolean(final PropertyAccess access, final String key, final boolean value) {
		access.setProperty(key, value?Boolean.TRUE:Boolean.FALSE);
	}


	/**
	 * Retrieve a boolean stored on this object
	 *
	 * @param reader
	 * @param key
	 * @param defaultValue Value to return if no value found.
	 * @return
	 */
	public static boolean getBooleanOrDefault(final PropertyReader reader, final String key, final boolean defaultValue) {
		final Object value = reader.getProperty(key);
		// Only Boolean instances count, so the string "true" still returns the default.
		return value instanceof Boolean ? ((Boolean) value) : defaultValue;
	}


	/**
	 * Retrieve a boolean stored on this object
	 *
	 * @param reader
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(final PropertyReader reader, final String key) {
		return getBooleanOrDefault(reader, key, false);
	}


	/**
	 * Store a string property
	 *
	 * @param access
	 * @param name
	 * @param value
	 */
	public static void putString(final PropertyAccess access, final String name, final String value) {
		access.setProperty(name, value);
	}


	/**
	 * Retrieve a string value with this property name
	 *
	 * @param reader
	 * @param name
	 * @param defaultValue Default string value
	 * @return
	 */
	public static String getStringOrDefault(final PropertyReader reader, final String name, final String defaultValue) {
		final Object s = reader.getProperty(name);
		// Non-String values such as an Integer give the default rather than their text.
		return s instanceof String ? (String) s : defaultValue;
	}


	/**
	 * Retrieve a string value with this property name
	 *
	 * @param reader
	 * @param name
	 * @return
	 */
	public static String getString(final PropertyReader reader, final String name) {
		return getStringOrDefault(reader, name, null);
	}
}
