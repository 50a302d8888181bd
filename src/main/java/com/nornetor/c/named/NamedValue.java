package com.nornetor.c.named;

/**
 * A name/value pair, specifically <code>Object</code> values.
 */
public class NamedValue {

    private String name;
    private Object value;
    
    /**
     * Set the values.
     *
     * @param name
     * @param value
     */
    public void set(String name, Object value) {
        // Replaces both fields together; a null name makes matchesName() always false.
        this.name = name;
        this.value = value;
    }

    /**
     * @return the value
     */
    public final Object getValue() {
        return value;
    }

    /**
     * The value when the name matches, else null. The pair holds a single value, so the type is
     * not checked.
     */
    public final Object findValue(String varName, int type) {
        return matchesName(varName) ? value : null;
    }

    /**
     * @param varName
     * @return True if the name is set and equals varName
     */
    public final boolean matchesName(String varName) {
        // False when no name has been set; a null varName also never matches.
        return name == null ? false : name.equals(varName);
    }

}
