package com.nornetor.resource;

import com.nornetor.c.element.ElementBase;

import java.util.Hashtable;

/** Resource loader base that keeps entries keyed by a load argument. */
public abstract class MapResourceLoader extends ElementBase implements
        ResourceLoader {
    private Hashtable entries;

    public MapResourceLoader(ResourceBank resources) { super(resources); }

    /**
     * The table is created by the first add; findEntry before it finds no entry.
     * An equal loadArg replaces the earlier entry, and Hashtable rejects null keys.
     */
    protected void addEntry(ResourceEntry entry, Object loadArg) {
        synchronized (this) {
            if (this.entries == null) this.entries = new Hashtable(16);
        }
        synchronized (this.entries) {
            this.entries.put(loadArg, entry);
        }
    }

    protected ResourceEntry findEntry(Object loadArg) {
        ResourceEntry entry = null;
        if (this.entries == null) return null;

        synchronized (this.entries) {
            entry = (ResourceEntry) this.entries.get(loadArg);
        }

        return entry;
    }
}
