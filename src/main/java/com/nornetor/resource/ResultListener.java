/*
 * Receives the result state and value for an entry's load or save.
 */
package com.nornetor.resource;

public interface ResultListener {
    void onResult(ResourceEntry entry, int state, Object value);
}
