package com.nornetor.core.observer;

/**
 * An object whose holders retain and release it, naming themselves.
 */
public interface RefCounted {

    void retain(Object ref);

    void releaseRef(Object ref);
}
