/*
 * Collects entries in a table keyed by a load argument, or by a running counter through enqueue.
 * On flush it removes them one at a time under the table's lock and calls processEntry outside the
 * lock, so processing may queue more entries. Keys are taken in the order the Hashtable enumerates
 * them, not in counter order.
 */
package com.nornetor.resource;

import com.nornetor.audio.AudioMixer;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.scene.node.SceneContainer;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Resource loader base that queues entries and processes them when flushed.
 */
public abstract class QueuedResourceLoader extends GameWorld implements
        ResourceLoader {
    /**
     * This stays null until the first put, so flush does nothing before then.
     */
    private Hashtable pending;
    private int       counter;

    public QueuedResourceLoader(ResourceBank resources, SceneContainer scene,
            AudioMixer mixer, int maxTouches, int maxKeys) {
        super(resources, scene, mixer, maxTouches, maxKeys);
    }

    public QueuedResourceLoader(ResourceBank resources, SceneContainer scene,
            AudioMixer mixer) {
        this(resources, scene, mixer, 0, 0);
    }

    /**
     * The table is created on first use. An equal loadArg replaces the entry queued earlier.
     */
    protected synchronized void putPending(ResourceEntry entry, Object loadArg) {
        if (this.pending == null) this.pending = new Hashtable(16);
        synchronized (this.pending) {
            this.pending.put(loadArg, entry);
        }
    }

    protected synchronized void enqueue(ResourceEntry entry) {
        // Each call takes the next counter value, so entries enqueued here don't replace one
        // another.
        this.putPending(entry, new Integer(this.counter++));
    }

    /**
     * Does nothing by default, so queued entries are simply dropped unless a subclass overrides
     * this.
     */
    protected void processEntry(ResourceEntry entry) {}

    @Override
    public void flush() {
        boolean completed = false;

        if (this.pending != null) {
            while (!completed) {
                Object loadArg;
                ResourceEntry entry;

                synchronized (this.pending) {
                    if (!this.pending.isEmpty()) {
                        loadArg = this.pending.keys().nextElement();
                        entry = (ResourceEntry) this.pending.remove(loadArg);
                        // completed turns true when this removal empties the table. Entries queued
                        // during that last processEntry wait for the next flush.
                        completed = this.pending.isEmpty();
                    } else {
                        loadArg = null;
                        entry = null;
                        completed = true;
                    }
                }

                // loadArg is null only when the table was already empty.
                if (loadArg != null)
                    try {
                        // keeps the IOException handler legal for the compiler
                        if (false) throw new IOException();
                        processEntry(entry);
                    } catch (IOException ex) {}
            }
        }
    }
}
