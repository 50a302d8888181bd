package com.nornetor.resource;

/** Interface for resource manipulation */
public interface ResourceLoader {
    /** Starts a load operation; the result is reported through the entry */
    void startLoad(ResourceEntry entry);

    /** Continues a load operation, or starts a save */
    void continueLoad(ResourceEntry entry, Object value);

    /** Returns true if the specified resource type can be loaded or saved by this loader. */
    boolean supportsType(int type);

    /** Returns a resource extension (".xyz") associated with the specified resource type. */
    String getExtension(int type);

    /** Flush pending requests */
    void flush();
}
