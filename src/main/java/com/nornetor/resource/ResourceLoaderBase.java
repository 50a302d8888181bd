package com.nornetor.resource;

public abstract class ResourceLoaderBase implements ResourceLoader {
    /** Returns true if the specified resource type can be loaded or saved by this loader. */
    @Override
    public boolean supportsType(int type) {
        // Only types 0 and 1 by default. findLoader takes the first registered loader that accepts
        // a type.
        return type == 0 || type == 1;
    }

    /** Returns a resource extension (".xyz") associated with the specified resource type. */
    @Override
    public String getExtension(int type) { return null; }

    @Override
    public void flush() {}
}
