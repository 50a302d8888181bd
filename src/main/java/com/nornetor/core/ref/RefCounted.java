package com.nornetor.core.ref;

/**
 * An object that counts its references. retain and releaseRef name the holder; by default they
 * count through addRef and release.
 */
public interface RefCounted extends com.nornetor.core.observer.RefCounted {

    int addRef();

    int release();

    /** Adds a reference held by no one in particular. */
    default int retain() {
        return addRef();
    }

    @Override
    default void retain(Object ref) {
        addRef();
    }

    @Override
    default void releaseRef(Object ref) {
        release();
    }
}
