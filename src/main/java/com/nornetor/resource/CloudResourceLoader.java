package com.nornetor.resource;

import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.ui.screens.DataSink;
import com.nornetor.ui.screens.Listener;
import com.nornetor.ui.screens.ResourceIds;

import java.util.Hashtable;

/** Loads resources from and saves resources to a DataSink. */
public abstract class CloudResourceLoader extends ResourceLoaderBase
        implements Listener {
    private DataSink  store;
    private Hashtable pending = new Hashtable(16);

    public void setStore(DataSink store) {
        this.store = store;
        // The store reports back to this loader.
        if (store != null) this.store.setListener(this);
    }

    /** Starts loading from and saving to the given store. */
    public void startLoad(DataSink store) {
        this.setStore(store);
    }

    @Override
    public void startLoad(ResourceEntry entry) {
        boolean started = false;

        if (this.store != null) {
            String name = entry.getName();
            // Only "cloud" names are handled; other names fail below.
            if (PathUtil.getScheme(name).equals("cloud")) {
                String id = ResourceIds.fromCloudKey(name);

                if (id != null) {
                    // The entry is registered before the existence check. If the store has no
                    // record, it is dropped again and the load fails below.
                    this.pending.put(id, entry);
                    if (!this.store.exists(id)) this.pending.remove(id);
                    else started = true;
                }
            }
        }
        // Without a store, a cloud id or a stored record the load fails at once (null).
        if (!started) entry.notifyState(0, null);
    }

    @Override
    public void continueLoad(ResourceEntry entry, Object value) {
        boolean completed = false;

        if (this.store != null) {
            String name = entry.getName();
            if (PathUtil.getScheme(name).equals("cloud")) {
                String id = ResourceIds.fromCloudKey(name);
                if (id != null &&
                        this.store.save(id, (byte[]) value)) completed = true;
            }
        }
        // Always reports a save result. It is TRUE only when an id was derived and the store
        // accepted the bytes; value must be a byte[].
        entry.notifyState(2,
                completed ? Boolean.TRUE : Boolean.FALSE);
    }
}
