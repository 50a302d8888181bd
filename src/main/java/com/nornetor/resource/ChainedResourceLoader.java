/*
 * Wraps the bank's loader for a resource's raw-data type. When bit 1 is set, startLoad hands the
 * entry to the loader that ResourceUtil.isBinaryType picks. It installs itself as the entry's
 * callback, so the loaded value comes back through onResult, and a non-null value passes through
 * transform before it reaches the entry. continueLoad does the same for saves under bit 2,
 * converting the value with transformValue first. If the bit is missing, the entry gets a failed
 * result at once.
 */
package com.nornetor.resource;

import com.nornetor.c.flags.BitFlags;

/**
 * Chains two resource loaders: the resource is loaded or saved through the
 * loader of its binary type and the value is transformed on the way.
 */
public abstract class ChainedResourceLoader extends BitFlags implements
        ResultListener, ResourceLoader {
    protected final ResourceBank bank;
    protected final String       names[];

    public ChainedResourceLoader(ResourceBank bank, String names[], int flags) {
        this.bank = bank;
        this.names = names;
        this.addFlags(flags);
    }

    /**
     * The type is ignored, so every type gets the same array.
     */
    public final String[] getNames(int type) { return this.names; }

    @Override
    public String getExtension(int type) {
        String[] names = this.getNames(type);
        // The first name serves as the extension, and a null array gives null.
        return names != null ? names[0] : null;
    }

    @Override
    public void startLoad(ResourceEntry entry) {
        if (this.hasAnyFlag2(1)) {
            int type = entry.getType();
            int loadType = ResourceUtil.isBinaryType(type);
            ResourceLoader loader = this.bank.requireLoader(loadType);
            // The callback is set before delegating because the delegate may report at once. While
            // it is set, entry.getType returns loadType rather than the entry's own type.
            entry.setCallback(loadType, this);
            loader.startLoad(entry);
        } else entry.notifyState(0, null);
    }

    @Override
    public void onResult(ResourceEntry entry, int state, Object value) {
        // Only states 0 and 2 are passed on, and any other state is dropped. notifyState clears
        // the callback before calling here, so these calls reach the entry's own handling.
        switch (state) {
        case 0:
            entry.notifyState(0,
                    value == null ? value : this.transform(value, entry));
            break;
        case 2:
            entry.notifyState(2, value);
            break;
        }
    }

    protected Object transform(Object value, ResourceEntry entry) {
        return value;
    }

    @Override
    public void continueLoad(ResourceEntry entry, Object value) {
        if (this.hasAnyFlag2(2)) {
            int type = entry.getType();
            int loadType = ResourceUtil.isBinaryType(type);
            ResourceLoader loader = this.bank.requireLoader(loadType);
            // The type read above, before setCallback, is the one handed to transformValue.
            value = this.transformValue(type, value);
            entry.setCallback(loadType, this);
            loader.continueLoad(entry, value);
        } else entry.notifyState(2, Boolean.FALSE);
    }

    protected Object transformValue(int outputType, Object input) {
        return input;
    }

    @Override
    public void flush() {}
}
