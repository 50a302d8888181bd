package com.nornetor.c.flags;

import com.nornetor.tag.Named;

/**
 * A named set of flag names and their values.
 */
public class FlagDefinition implements Named {

	/**
	 * The name of this set, returned as the tag.
	 */
	private String name;
	
	/**
	 * The flag names.
	 */
	private String[] names;
	
	/**
	 * Their values.
	 */
	private int[] values;
	
	/**
	 * @param name THe name of this set.
	 * @param names All the flags in order
	 * @param values THe value for each name
	 */
	public FlagDefinition(String name, String[] names, int[] values) {
		setName(name);
		// Both arrays are kept by reference, so later changes by the caller show through. They are
		// parallel by index, as BitOps.parseFlags() expects.
		this.names = names;
		this.values = values;
	}

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     */
    @Override
    public final String getTag() {
    	return name;
    }

	/**
	 * @return the names
	 */
	public String[] getNames() {
		// Returns the stored array itself, not a copy.
		return names;
	}

	/**
	 * @return the values
	 */
	public int[] getValues() {
		return values;
	}

}
