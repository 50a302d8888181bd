package com.nornetor.property;

import com.nornetor.c.flags.BitOps;
import com.nornetor.c.io.HashtableIo;
import com.nornetor.math.vector.VectorBase;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.HashtableUtil;
import com.nornetor.core.util.ValueComparer;
import com.nornetor.core.util.ValueParser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Associative map of properties, maintained using a hashtable. Can be used to
 * store multiple property values for an object.
 */
public class PropertyMap implements Copyable, PropertyReader, PropertyAccess {

	/** Initial capacity of the tables */
	private final int initialCapacity;
	/** Stored key value pairs */
	private final Hashtable values;

	/**
	 * The current version of this hashtable which increments each time the
	 * properties are modified.
	 */
	private int version;
	
	/** The hashtable of primitive default values */
	private Hashtable defaults;


	/**
	 * Construct with the supplied parameters
	 * @param initialCapacity
	 */
	public PropertyMap(final int initialCapacity) {
		this.initialCapacity = initialCapacity;
		// The defaults table stays null until initDefaults runs.
		this.values = new Hashtable(initialCapacity);
		this.version = 0;
	}


	/**
	 * Construct by cloning the supplied template
	 *
	 * @param other
	 */
	public PropertyMap(final PropertyMap other) {
		this.initialCapacity = other.initialCapacity;
		this.values = HashtableUtil.cloneTable(other.values);
		// The version is copied, so the copy starts at the same version as the source.
		this.defaults = HashtableUtil.cloneTable(other.defaults);
		this.version = other.version;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object copy() {
		return new PropertyMap(this);
	}


	/**
	 * Initialise the list of default values
	 */
	protected final void initDefaults() {
		// populateDefaults fills a fresh table before it is assigned to the field.
		final Hashtable defaults = new Hashtable(initialCapacity);
		populateDefaults(defaults);
		this.defaults = defaults;
	}


	/**
	 * Complete this method to provide default values.
	 *
	 * @param values Hashtable to populate
	 */
	protected void populateDefaults(final Hashtable values) {

	}


	/**
	 * Apply default values to the current properties.
	 */
	public final void applyDefaults() {
		// initDefaults must run first, since defaults is null until then. Each default goes
		// through putValue, so only changed values bump the version.
		this.loadFrom(defaults);
	}


	/**
	 * Store a particular property value.
	 *
	 * @param name
	 * @param value
	 */
	public void putValue(final String name, final Object value) {

		// The version is bumped only when ValueComparer finds the new value different. Hashtable
		// rejects null keys and values with NullPointerException.
		if(!ValueComparer.areEqual(this.values.get(name), value)) {
			this.values.put(name, value);
			this.incrementVersion();
		}
	}


	/**
	 * Store a property value using the standard {@link PropertyAccess#setProperty(String, Object)} pattern
	 *
	 * @param name
	 * @param value
	 */
	@Override
	public void setProperty(final String name, final Object value) {
		this.putValue(name, value);
	}

	/**
	 * Retrieve a single value
	 *
	 * @param name
	 * @return
	 */
	public final Object getValue(final String name) {
		return this.values.get(name);
	}

	/**
	 * Retrieve a property value using the standard {@link PropertyReader#getProperty(String)} pattern
	 *
	 * @param name
	 * @return
	 */
	@Override
	public final Object getProperty(final String name) {
		return this.getValue(name);
	}


	/**
	 * Store an integer property on this map
	 * @param name
	 * @param value
	 */
	public void putInt(final String name, final int value) {
		PropertyUtils.putInt(this, name, value);
	}

	/**
	 * Retrieve a stored integer property
	 *
	 * @param name
	 * @return Stored property, defaults to 0
	 */
	public final int getInt(final String name) {
		return PropertyUtils.getInt(this, name);
	}


	/**
	 * Retrieve an integer from storage, or the default value if none is stored.
	 *
	 * @param name Key for property.
	 * @param defaultValue Value to return if not set.
	 * @return Stored value, or the provided default value.
	 */
	public final int getIntOrDefault(final String name, final int defaultValue) {
		return PropertyUtils.getIntOrDefault(this, name, defaultValue);
	}


	/**
	 * Increment a property by one.
	 * @param name
	 */
	public final void increment(final String name) {

		final int v = this.getInt(name);
		// A missing or unreadable value counts as 0, so incrementing an absent key stores 1.
		this.putInt(name, v + 1);
	}


	/**
	 * Retrieve an integer property from an array value stored under the supplied key.
	 * @param name
	 * @param index
	 * @return
	 */
	public final int getIntElement(final String name, final int index) {

		Object value = this.values.get(name);
		
		// An Integer is returned whatever the index. Any other type must be an int[]; a missing
		// key throws NullPointerException.
		if(value instanceof Integer) {
			return ((Integer)value).intValue();
		} else {
			return ((int[])value)[index];
		}		
	}


	/**
	 * Determine whether or not an integer value has the specified bit flag
	 * set in its value.
	 *
	 * @param name
	 * @param flag
	 * @return
	 */
	public boolean testFlag(final String name, final int flag) {

		return BitOps.intersects(getInt(name), flag);
	}


	/**
	 * Store an long property on this map
	 * @param name
	 * @param value
	 */
	public void putLong(final String name, final long value) {
		PropertyUtils.putLong(this, name, value);
	}

	/**
	 * Retrieve a stored long property
	 *
	 * @param name
	 * @return Stored property, defaults to 0
	 */
	public final long getLong(final String name) {
		return PropertyUtils.getLong(this, name);
	}


	/**
	 * Retrieve a long from storage, or the default value if none is stored.
	 *
	 * @param name Key for property.
	 * @param defaultValue Value to return if not set.
	 * @return Stored value, or the provided default value.
	 */
	public final long getLongOrDefault(final String name, final long defaultValue) {
		return PropertyUtils.getLongOrDefault(this, name, defaultValue);
	}


	/**
	 * Store a float property
	 *
	 * @param name
	 * @param value
	 */
	public void putFloat(final String name, final float value) {
		PropertyUtils.putFloat(this, name, value);
	}

	/**
	 * Store a float property under the name suffixed with the axis name
	 *
	 * @param name
	 * @param axis
	 * @param value
	 */
	public void putFloatAt(final String name, final int axis, final float value) {
		// The key is the name followed by the axis name, so getFloatAt must be called with the
		// same name and axis.
		this.putFloat(name +  VectorBase.axisName(axis), value);
	}

	/**
	 * Retrieve a float property
	 *
	 * @param name
	 * @return Stored property, defaults to 0
	 */
	public final float getFloat(final String name) {
		return PropertyUtils.getFloat(this, name);
	}

	/**
	 * Retrieve a float property stored under the name suffixed with the axis name
	 *
	 * @param name
	 * @param axis
	 * @return Stored property, defaults to 0
	 */
	public final float getFloatAt(final String name, final int axis) {
		return this.getFloat(name +  VectorBase.axisName(axis));
	}


	/**
	 * Store a boolean on the specified object
	 *
	 * @param key
	 * @param value
	 */
	public void putBoolean(final String key, final boolean value) {
		PropertyUtils.putBoolean(this, key, value);
	}


	/**
	 * Retrieve a boolean stored on this object
	 *
	 * @param key
	 * @return
	 */
	public final boolean getBoolean(final String key) {
		return PropertyUtils.getBoolean(this, key);
	}


	/**
	 * Store a string property
	 *
	 * @param name
	 * @param value
	 */
	public void putString(final String name, final String value) {
		PropertyUtils.putString(this, name, value);
	}


	/**
	 * Retrieve a string value with this property name
	 *
	 * @param name
	 * @return
	 */
	public final String getString(final String name) {
		return PropertyUtils.getString(this, name);
	}


	/**
	 * Copy all the supplied map's values to this object
	 *
	 * @param other
	 */
	public void putAll(final PropertyMap other) {

		final Hashtable table = other.values;
		final Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {

			// Keys must be Strings, otherwise a ClassCastException is thrown.
			final String key = (String)keys.nextElement();

			// store the value
			this.putValue(key, table.get(key));
		}
	}

	/**
	 * Copy all this supplied map's values into this object. All values will be stored as strings.
	 *
	 * @param other
	 */
	public void putAllAsStrings(final PropertyMap other) {

		// Values are stored through toString. A changed string still bumps the version, even when
		// the original value was equal.
		final Hashtable table = other.values;
		final Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {

			final String key = (String)keys.nextElement();

			// store the value
			this.putValue(key, table.get(key).toString());
		}
	}


	/**
	 * Copy the supplied map's string values into this map, parsing each one to the
	 * type of the value already stored under the same key.
	 *
	 * @param other
	 */
	public void mergeFrom(final PropertyMap other) {

		final Hashtable table = other.values;
		final Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {

			// Source values must be Strings.
			final String key = (String)keys.nextElement();

			// parse the value like the existing one
			final String text = (String)table.get(key);
			Object value = text;
			final Object typed = this.values.get(key);
			// An existing String value takes the text as is. Any other existing value, including
			// an absent key, goes through ValueParser.parseLike.
			if(!(typed instanceof String)) {
				value = ValueParser.parseLike(text, typed);
			}

			// store the value
			this.putValue(key, value);
		}
	}


	/**
	 *
	 * Copy the value of the supplied key from the supplied source entity
	 *
	 * @param srcProperties Properties containing source value
	 * @param key Supplied source key
	 */
	public void copyFrom(final PropertyMap srcProperties) {
		this.putAll(srcProperties);
	}

	public void put(final String name, final Object value) {
		this.putValue(name, value);
	}

	/**
	 * The int value a style key stands for (e.g. an anchor's alignment bits).
	 */
	public final int resolveString(final String name) {
		return getInt(name);
	}

	public final int getInt(final String name, final int defaultValue) {
		return this.getIntOrDefault(name, defaultValue);
	}

	/**
	 * True when the int value holds all the given flag bits.
	 */
	public boolean hasFlags(final String name, final int flags) {
		return BitOps.containsAll(getInt(name), flags);
	}

	public void copyFrom(final PropertyMap srcProperties, String key) {
		Object value = srcProperties.getValue(key);
		// Null source values are skipped, so copying never changes an existing value to nothing.
		if(value != null) {
			this.putValue(key, value);
		}
	}


	/**
	 * Retrieve the underlying table of values
	 *
	 * @return
	 */
	public final Hashtable getTable() {
		// The live table is returned, so writing to it directly bypasses the version counter.
		return this.values;
	}


	/**
	 * Retrieve an enumeration of the current keys
	 *
	 * @return
	 */
	public final Enumeration keys() {
		return this.values.keys();
	}

	/**
	 * Store every entry of the supplied table in this map.
	 *
	 * @param table
	 */
	protected void loadFrom(final Hashtable table) {

		// for each key in the provided hashtable store it in this one
		Enumeration e = table.keys();
		while(e.hasMoreElements()) {

			String key = (String)e.nextElement();
			final Object value = table.get(key);

			// Every entry goes through putValue, so only changed values bump the version. Keys
			// must be Strings.
			this.putValue(key, value);
		}
	}


	/**
	 * Write the properties in this map to an output stream.
	 *
	 * @param output
	 */
	public void writeTo(final DataOutput output) {
		HashtableIo.writeHashtable(output, this.values);
	}


	/**
	 * Embed the contents of the supplied property into this instance.
	 *
	 * @param input
	 */
	public void readFrom(final DataInput input) throws IOException {
		// Values read from the input are merged over the current ones. Keys missing from the input
		// keep their existing values.
		final Hashtable contents = new Hashtable(this.values.size());
		HashtableIo.readHashtable(input, contents);

		// populate this map with the values read
		this.loadFrom(contents);
	}


	/**
	 * Note in this entity's history that a property has changed.
	 */
	public final void incrementVersion() {
		// Incremented once per changed value; wraps to negative after Integer.MAX_VALUE changes.
		this.version++;
	}


	/**
	 * Retrieve the current version of this property hashtable which increments each time a property change occurs.
	 *
	 * @return The current version of this property hashtable.
	 */
	public int getVersion() {
		return this.version;
	}

	public final boolean contains(String name) {
		return this.values.containsKey(name);
	}
}
