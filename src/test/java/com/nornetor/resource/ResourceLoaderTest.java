/*
 * Covers two loader cases. A MapResourceLoader that holds no entries returns null from findEntry.
 * A CloudResourceLoader whose store lacks the key leaves the entry's second flag word, read after
 * startLoad, with bit 64 clear and bit 16 set.
 */
package com.nornetor.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornetor.ui.screens.DataSink;
import com.nornetor.ui.screens.Listener;
import com.nornetor.ui.screens.ResourceIds;

import org.junit.Test;

/** The loaders' own bookkeeping: entries kept by load argument and loads that cannot start. */
public class ResourceLoaderTest {

    @Test
    public void aLoaderWithNoEntriesYetFindsNone() {
        // The anonymous subclass fills each abstract member with an empty body, so only
        // findEntry's own lookup matters.
        MapResourceLoader loader = new MapResourceLoader(null) {
            public void startLoad(ResourceEntry entry) {}
            public void continueLoad(ResourceEntry entry, Object value) {}
            public boolean supportsType(int type) { return false; }
            public String getExtension(int type) { return null; }
            public void flush() {}
        };
        // No entry was ever added, so the lookup finds nothing.
        assertNull(loader.findEntry("Tune_Title.mp3"));
    }

    @Test
    public void aCloudRecordTheStoreLacksFailsTheLoad() {
        CloudResourceLoader loader = new CloudResourceLoader() {};
        // This store answers false to exists and to save for any key, yet reports itself active.
        loader.setStore(new DataSink() {
            public void setListener(Listener listener) {}
            public boolean exists(String key) { return false; }
            public boolean save(String key, byte[] bytes) { return false; }
            public boolean isActive() { return true; }
        });
        // The entry's key comes from ResourceIds.toCloudKey, and that key is what the loader asks
        // the store about.
        ResourceEntry entry = new ResourceEntry(new ResourceBank(), ResourceIds.toCloudKey("0"), 17, 64);
        // startLoad runs against a store that lacks the key, and the entry's second flag word is
        // read straight afterwards.
        loader.startLoad(entry);
        assertFalse("still loading", entry.hasAnyFlag2(64));
        assertTrue("not failed", entry.hasAnyFlag2(16));
    }
}
