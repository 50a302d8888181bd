package com.nornetor.core.ref;

/**
 * An object that counts the references held on it.
 */
public interface Counted {
    /** Adds a reference and returns the new count. */
    int acquire();

    /** Drops a reference and returns the new count. */
    int release();
}
