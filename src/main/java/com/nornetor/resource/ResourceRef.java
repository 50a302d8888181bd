/*
 * Requests a resource from a bank lazily. updateLoad(true) requests it with flag 1 and keeps the
 * entry index. loadValue later copies that entry's value and acquires it if it is Counted.
 * updateLoad(false) releases the entry and forgets both the value and the index. A type of -1
 * turns all three into no-ops.
 */
package com.nornetor.resource;

import com.nornetor.core.ref.Counted;

/** Convenience class for lazily requesting a resource */
public class ResourceRef {
    private Object value;
    private int    index = -1;
    private int    type;
    private String name;

    public ResourceRef(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public void updateLoad(ResourceBank resources, boolean load) {
        if (this.type != -1) {
            if (load) {
                // Requests only while neither a value nor a request is held.
                if (this.value == null && this.index == -1)
                    this.index = resources.requestResourceDefault(this.name,
                            this.type, 1);
            } else if (this.value != null || this.index != -1) {
                // Release passes destroy as true, so the entry is disposed once its count reaches
                // zero.
                resources.releaseEntry(this.index, true);
                this.value = null;
                this.index = -1;
            }
        }
    }

    public boolean loadValue(ResourceBank resources) {
        boolean result = false;

        // This returns true whenever it copies, even if the entry's value is still null. In that
        // case a later call tries again.
        if (this.type != -1 && this.index != -1
                && this.value == null) {
            Object value = resources.getEntryValue(this.index);
            if (value instanceof Counted) ((Counted) value).acquire();
            this.value = value;
            result = true;
        }
        return result;
    }

    public void setValue(Object value) { this.value = value; }

    /** Holds the given keyframes as the value. */
    public void setKeyframes(Object keyframes) { this.setValue(keyframes); }

    public final Object getValue() { return this.value; }

    public final boolean hasValue() { return this.getValue() != null; }
}
