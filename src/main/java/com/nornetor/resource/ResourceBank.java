package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.log.Log2;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.core.util.Comparable2;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.DisposeUtil;

import java.io.IOException;

/** A collection of objects (aka resources) addressable by ResourceEntries. */
public class ResourceBank implements Disposable {
    private int        busyCount;
    private boolean    updating;
    private ObjectArray      entries = new ObjectArray(16, 16);
    private ObjectArray      loaders = new ObjectArray(4, 4);
    private int        version = 0;
    private String     source  = "";

    @Override
    public void dispose() { DisposeUtil.disposeList(this.entries); }

    /**
     * Recomputes busyCount. With maxCount -1, every entry with a pending request (1, 2 or 4) is
     * processed. Otherwise at most maxCount entries are processed and the rest count as remaining.
     * Entries in progress (64) also count, except those flagged 128.
     */
    private void refreshEntries(int updateCount, int maxCount) {
        int remaining = 0;
        int count = this.entries.size();
        int ignoreCount = 0;
        int processed = 0;

        for (int i = 0; i < count; i++) {
            ResourceEntry entry = this.getEntry(i);

            if (entry != null) {
                if (entry.hasAnyFlag2(7)) {
                    if (maxCount == -1 || processed < maxCount) {
                        processEntry(entry);
                        processed++;
                    } else remaining++;
                }
                if (entry.hasAnyFlag2(64)) {
                    remaining++;
                    if (entry.hasAnyFlag2(128)) ignoreCount++;
                }
            }
        }

        this.busyCount = remaining - ignoreCount;
    }

    /**
     * Flag 1 processes at most one pending entry. Flag 2 only calls onUpdate. Otherwise a limit of
     * 0 processes nothing and only recounts busyCount.
     */
    public void updateWithFlags(int updateCount, int flags) {
        if ((flags & 1) != 0) refreshEntries(updateCount,
                1);
        else if ((flags & 2) != 0) {
            onUpdate();
        } else refreshEntries(updateCount, 0);
    }

    protected void updateLoaders() {
        // The guard stops a flush that calls back into updateLoaders from flushing again.
        if (!this.updating) {
            this.updating = true;
            int count = this.loaders.size();
            for (int i = 0; i < count; i++)
                ((ResourceLoader) this.loaders.get(i)).flush();
            this.updating = false;
        }
    }

    protected void onUpdate() {}

    /** Performs the actual loading or saving of a resource. */
    public void processEntry(ResourceEntry entry) {
        try {
            // keeps the IOException handler legal for the compiler
            if (false) throw new IOException();
            // Only one request is handled per call: load wins over reload, and reload over delete.
            if (entry.hasAllFlags2(1)) this.loadEntry(entry);
            else if (entry.hasAllFlags2(2)) this.reloadEntry(entry);
            else if (entry.hasAllFlags2(4)) this.deleteEntry(entry);
        } catch (IOException ex) {
            // A failure clears the pending flags and detaches any chained callback.
            entry.handleFailure();
            entry.setCallback(-1, null);
        }

        // The process-at-once request is consumed whatever the outcome.
        entry.removeFlags(8);
    }

    /** Loads an entry not already loaded or being loaded */
    protected void loadEntry(ResourceEntry entry) {
        entry.removeFlags(1);
        // Skipped when a value is already present, or after an earlier failed load under "assets"
        // (32).
        if (entry.value == null && !entry.hasAnyFlag2(32))
            entry.requestLoad();
    }

    /** Reloads an entry whether loaded or not */
    protected void reloadEntry(ResourceEntry entry) {
        entry.removeFlags(2);
        entry.requestReload();
    }

    /** Deletes a resource */
    protected void deleteEntry(ResourceEntry entry) {
        Log2.failUnimplemented("ResourceBank", "deleteResourceFile");
    }

    /** Adds an entry to the bank */
    protected int insertEntry(ResourceEntry entry) {
        return this.entries.addAndGetIndex(entry);
    }

    /** Removes an entry from the bank */
    protected void removeEntry(int index) { this.entries.set(null, index); }

    /** Returns the index of a resource entry for use with getValue or setValue and adds flags to the resourceflags of the entry */
    public int requestResource(String name, int type, int flags, Object userData) {
        ResourceEntry entry;
        // The name is resolved first, so the lookup and the stored entry both use the full name.
        // This also fails when no loader supports the type.
        name = this.resolveName(name, type);
        int index = this.indexOfName(name, 0);

        if (index == -1) {
            entry = new ResourceEntry(this, name, type, flags);
            index = this.insertEntry(entry);
        } else entry = this.getEntry(index);

        // Loading (1) an entry that already has a value drops both 1 and 8 (mask ~9), so there is
        // no second load and no immediate processing.
        if (BitOps.intersects(flags, 1) && entry.getValue() != null)
            entry.addFlags(flags & ~9);
        else entry.addFlags(flags);
        // Delete requests take no reference.
        if (!entry.hasAnyFlag2(4))
            entry.acquire();
        if (userData != null) entry.setUserData(userData);
        // Flag 8 runs the request now instead of on the next refresh.
        if (entry.hasAnyFlag2(8)) processEntry(entry);
        return index;
    }

    /** Returns the index of a resource entry for use with getValue or setValue and adds flags to the resourceflags of the entry */
    public int requestResourceDefault(String name, int type, int flags) {
        return this.requestResource(name, type, flags, null);
    }

    /** Releases access to a resource entry. If release count is zero, removes the entry and destroys it if destroyEntry is true */
    public void releaseEntry(int index, boolean destroyEntry) {
        ResourceEntry resource = this.getEntry(index);

        // At zero the slot is cleared, so other indices do not shift. The entry is disposed only
        // when destroyEntry is true.
        if (resource.release() == 0) {
            this.removeEntry(index);
            if (destroyEntry) resource.dispose();
        }
    }

    public void releaseByValue(Object value, boolean destroyValue) {
        int index = ResourceUtil.findIndexByValue(this.entries, value);

        if (index != -1) this.releaseEntry(index, destroyValue);
    }

    /**
     * Each entry is looked up again by name, so entries no longer in the bank are skipped.
     */
    protected void releaseAll(ObjectArray list, boolean destroy) {
        int count = list.size();

        for (int i = 0; i < count; i++) {
            ResourceEntry entry = (ResourceEntry) list.get(i);

            if (entry != null) {
                int index = this.indexOfName(entry.name, 0);

                if (index != -1) this.releaseEntry(index, destroy);
            }
        }
    }

    public void releaseFully(int index) {
        ResourceEntry entry = this.getEntry(index);

        // Each pass drops one reference; the last one clears the slot and disposes the entry.
        // Nothing happens when the count is already zero or below.
        while (entry.getRefCount() > 0)
            this.releaseEntry(index, true);
    }

    /** Releases access to a resource entry and returns its value. */
    public Object takeValue(int index) {
        ResourceEntry entry = this.getEntry(index);

        // The value is read from the held entry after release, so it is returned even if the slot
        // was cleared. It is not disposed, and ownership passes to the caller.
        this.releaseEntry(index, false);
        return entry.value;
    }

    /** Returns a resource identified by its name and resource type, processing the request at once. */
    public Object loadValueNow(String name, int resourceType, int resourceFlags) {
        // Flag 8 processes the request before returning. The value is null if the loader has not
        // reported yet.
        return this.getEntryValue(this
                .requestResourceDefault(name, resourceType,
                        8 | resourceFlags));
    }

    /** Returns a resource identified by its name and resource type, releasing the entry. Stores userData on the entry. */
    public Object loadWithValue(String name, int type, Object userData) {
        // 9 = load (1) plus process at once (8). takeValue then drops the reference this request
        // took.
        int index = this.requestResource(name, type,
                9, userData);
        return this.takeValue(index);
    }

    /** Returns a resource identified by its name and resource type, releasing the entry. */
    public Object loadResource(String name, int type) {
        return this.loadWithValue(name, type, null);
    }

    /** Returns the table entry. */
    public ResourceEntry getEntry(int index) { return (ResourceEntry) this.entries.get(index); }

    /** Equivalent to getEntry(index).getValue(). */
    public Object getEntryValue(int index) {
        ResourceEntry entry = this.getEntry(index);
        return entry.value;
    }

    public final Object findValue(String name, int resourceType) {
        int index = this.indexOfName(name, resourceType);
        return index == -1 ? null : ((ResourceEntry) this.entries.get(index)).value;
    }

    /** Returns the index of the resource having value. */
    public final int indexOfValue(Object value) { return ResourceUtil.findIndexByValue(this.entries, value); }

    /** Returns the index of the entry with specified name and type */
    public final int indexOfName(String name, int type) { return ResourceUtil.findIndexByName(this.entries, name, type); }

    /** Sets the value of an entry and adds flags to it */
    public void setEntryValue(int index, Object value, int flags) {
        ResourceEntry entry = this.getEntry(index);
        entry.setValue(value);
        entry.addFlags(flags);
        if (entry.hasAllFlags2(8)) processEntry(entry);
    }

    /** Adds a value to the array value of the entry (Comparable2) */
    public void addToValueList(int index, Comparable2 value, int flags) {
        ResourceEntry entry = this.getEntry(index);
        Comparable2 array = (Comparable2) entry.getValue();

        // Same lock as setValue. compareTo receives the new item.
        synchronized (entry) {
            array.compareTo(value);
        }
        // Stores the list back and applies flags, which may trigger processing.
        this.setEntryValue(index, array, flags);
    }

    public final int getBusyCount() { return this.busyCount; }

    /** 0 while no entry is loading. */
    public final int getState() { return this.busyCount; }

    /**
     * A persistent value holds one more reference on its entry, so releasing its users does not
     * remove it. Values not in the bank are ignored.
     */
    public void setPersistent(Object value, boolean persistent) {
        int index = value == null ? -1 : this.indexOfValue(value);

        if (index != -1) {
            if (persistent) this.getEntry(index).acquire();
            else this.releaseEntry(index, false);
        }
    }

    public void registerLoader(ResourceLoader loader) {
        // Duplicates are ignored. Registration order decides which loader findLoader returns
        // first.
        if (!this.loaders.contains(loader)) this.loaders.add(loader);
    }

    /** Returns the resource loader for the specified resource type. */
    protected ResourceLoader findLoader(int type) {
        int count = this.loaders.size();

        for (int i = 0; i < count; i++) {
            ResourceLoader loader = (ResourceLoader) this.loaders.get(i);

            if (loader.supportsType(type)) return loader;
        }
        return null;
    }

    public final ResourceLoader getLoader(int type, boolean bNull) {
        ResourceLoader loader = this.findLoader(type);

        if (loader == null) {
            // With bNull true, a missing loader yields null instead of an error.
            if (!bNull)
                Log2.throwArgumentError("ResourceBank",
                        "getLoaderForResourceType",
                        "No resource loader found for resource of type: "
                                + type);
            loader = null;
        }
        return loader;
    }

    public final ResourceLoader requireLoader(int type) {
        return this.getLoader(type, false);
    }

    /** Returns the resource address as a URL */
    public String resolveName(String name, int resourceType) {
        // Looked up before the name is parsed, so an unknown type fails even for names that need
        // no extension.
        ResourceLoader loader = this.requireLoader(resourceType);
        String scheme = PathUtil.getScheme(name);
        String extension = PathUtil.simpleName(name);

        // A name without a scheme is taken as "assets".
        if (scheme == null) scheme = "assets";
        if (extension == null) extension = loader.getExtension(resourceType);
        return PathUtil.resolve(scheme, name, extension);
    }

    /**
     * Rotates values among the entries for names[0..n], where n = |indexTo - indexFrom|. Both
     * indices address that same range, so the smaller one must be 0. Example: from 0 to 2 gives
     * slot0←1, slot1←2, slot2←old 0. Each write uses 10 = reload (2) plus process at once (8), so
     * every moved value is passed to its loader immediately.
     */
    public void reorder(String[] names, int resourceType, int indexFrom,
            int indexTo) {
        int[] indices = new int[Math.abs(indexTo - indexFrom) + 1];
        int count = indices.length;

        for (int i = 0; i < count; i++) {
            indices[i] = this.requestResourceDefault(names[i], resourceType,
                    10);
        }

        // Kept before the loop overwrites it.
        Object tempValue = this.getEntryValue(indices[indexFrom]);

        if (indexFrom < indexTo) {
            for (; indexFrom < indexTo; indexFrom++)
                this.setEntryValue(indices[indexFrom],
                        this.getEntryValue(indices[indexFrom + 1]),
                        10);
        } else {
            for (; indexFrom > indexTo; indexFrom--) {
                int i = indexFrom;
                this.setEntryValue(indices[i],
                        this.getEntryValue(indices[i - 1]),
                        10);
            }
        }

        this.setEntryValue(indices[indexTo], tempValue, 10);

        for (int i = 0; i < count; i++)
            this.releaseEntry(indices[i], false);
    }

    public void setSource(int version, String source) {
        this.version = version;
        this.source = source;
    }

    public final int getVersion() { return this.version; }

    public final String getSource() { return this.source; }
}
