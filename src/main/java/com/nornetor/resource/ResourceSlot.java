/*
 * Holds a key, value and tag, and only the tag is settable.
 */
package com.nornetor.resource;

public class ResourceSlot {
    private Object key, value, tag;

    public final Object getKey() { return this.key; }

    public final Object getValue() { return this.value; }

    public void setTag(Object value) { this.tag = value; }
}
