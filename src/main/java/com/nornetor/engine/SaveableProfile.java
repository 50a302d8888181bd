/*
 * Keeps a named profile's persistent PropertyMap and a separate session map, both filled by
 * overridable hooks in the constructor. save and load pass this object to ResourceUtil under a key
 * built from the profile name, and writeTo and readFrom serialize only the persistent map. Each
 * call also goes to the PreferenceSettings store, and a version snapshot lets load skip the record
 * call.
 */
package com.nornetor.engine;

import com.nornetor.c.io.Persistent;
import com.nornetor.property.PropertyHolder;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.c.aa.path.PathUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SaveableProfile implements Persistent, PropertyHolder {
    protected static final String storageKey = PathUtil.resolve("dpsf", "user", null);

    private int lastSnapshot = 0;

    private final ResourceBank gameContext;
    private final String profileName;
    private final PreferenceSettings store;

    private final PropertyMap saveData;

    private final PropertyMap sessionData;

    public SaveableProfile(ResourceBank g, String n, PreferenceSettings s) {
        gameContext = g;
        profileName = n;
        store = s;
        saveData = new PropertyMap(4);
        // These hooks run inside the constructor, before subclass fields are initialized, so
        // overrides must not depend on them.
        initSaveData(saveData);
        sessionData = new PropertyMap(4);
        initSessionData(sessionData);
    }

    public final String getProfileName() {
        return profileName;
    }

    /**
     * Subclasses should override this.
     */
    protected void initSaveData(PropertyMap into) {
    }

    protected void initSessionData(PropertyMap into) {
    }

    public boolean save() {
        // get persistent data
        boolean io = ResourceUtil.readRecord(this, gameContext, buildStorageKey(), 11, 0, null);
        if (io) {
            // save the version
            lastSnapshot = saveData.getVersion();
        }
        boolean stored = store.applySavedValue(profileName);
        return io & stored;
    }

    public boolean load() {
        int change = saveData.getVersion();
        boolean io;
        // Equal versions skip the read and count as success; lastSnapshot starts at 0, so a first
        // load reads unless the version is also 0.
        if (lastSnapshot == change) {
            io = true;
        } else {
            io = ResourceUtil.loadRecord(this, gameContext, buildStorageKey(), 11, 0, null);
            // The snapshot moves even if the read failed, so a repeat load at the same version
            // will not retry it.
            lastSnapshot = change;
        }
        boolean fromStore = store.restoreValue(profileName);
        return io & fromStore;
    }

    // storage key is based on the profile name
    protected String buildStorageKey() {
        // Each profile gets its own key, e.g. the name "alpha" gives the segment "user_alpha"
        // under "dpsf".
        return PathUtil.resolve("dpsf", "user_" + profileName, null);
    }

    @Override
    public void writeTo(DataOutput out) {
        saveData.writeTo(out);
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        saveData.readFrom(in);
    }

    public final PreferenceSettings getStore() {
        return store;
    }



    public void onStep(int steps) {
    }

    /**
     * 
     * @return the PropertyMap that will be saved to persistent storage.
     */
    @Override
    public final PropertyMap getPropertyMap() {
        return saveData;
    }

    /**
     * 
     * @return a PropertyMap that contains transient state info. This is not
     *         automatically serialized.
     */
    public final PropertyMap getSessionData() {
        return sessionData;
    }

}
