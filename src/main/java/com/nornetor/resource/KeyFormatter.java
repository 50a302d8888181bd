/*
 * Builds a key string from a key-set number and a name.
 */
package com.nornetor.resource;

public interface KeyFormatter {
    public String formatKey(int keySet, String name);
}
