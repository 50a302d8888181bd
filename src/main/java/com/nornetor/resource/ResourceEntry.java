/*
 * Holds one named bank resource: its value, user data, reference count and flag bits. requestLoad
 * and requestReload set bit 64 and pass the entry to the bank's loader for its default type. The
 * loader answers through notifyState. If a ResultListener callback is installed, notifyState hands
 * the result to it. Otherwise it stores the value, clears bit 64 and marks a failure with bit 16.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.core.ref.Counted;
import com.nornetor.tag.Tagged;

public class ResourceEntry extends BitFlags implements Tagged, Disposable, Counted {
    Object     value;
    private Object     userData;
    /**
     * Raised by acquire and lowered by release. ResourceBank removes the entry when release
     * returns 0.
     */
    private short      refCount;
    private ObjectArray      listeners;
    private ResultListener       callback;
    /**
     * -1 means no callback is installed, so getType falls back to defaultType.
     */
    private int        callbackType = -1;
    private final ResourceBank   bank;
    final String name;
    private int        signature = 589505315;
    private final int  defaultType;

    ResourceEntry(ResourceBank bank, String name, int type, int flags) {
        this.bank = bank;
        this.name = name;
        this.defaultType = type;
        this.addFlags(flags);
    }

    @Override
    public void dispose() {
        if (this.value instanceof Disposable)
            ((Disposable) this.value).dispose();
        else if (this.value instanceof Disposable[])
            DisposeUtil.disposeAll((Object[]) this.value, false);
        // Entries in listeners are released through the bank with destroy set, so they may be
        // disposed too.
        if (this.listeners != null) this.bank.releaseAll(this.listeners, true);
    }

    public String getName() { return this.name; }

    public void setValue(Object value) {
        synchronized (this) {
            this.value = value;
        }
        // Element values take the entry's name.
        if (value != null && value instanceof Element)
            ((Element) value).setName(this.name);
    }

    public final Object getValue() { return this.value; }

    @Override
    public final int tagCode() { return this.signature; }

    public void setUserData(Object userData) { this.userData = userData; }

    public final Object getUserData() { return this.userData; }

    /** The load options given with the request, held as the user data. */
    public final Object getPropertyMap() { return this.userData; }

    @Override
    public int acquire() { return ++this.refCount; }

    @Override
    public int release() { return --this.refCount; }

    public final int getRefCount() { return this.refCount; }

    public final int retain() { return acquire(); }

    public void setCallback(int callbackType, ResultListener callback) {
        this.callbackType = callbackType;
        this.callback = callback;
    }

    public final int getType() {
        return this.callbackType == -1 ? this.defaultType
                : this.callbackType;
    }

    void requestLoad() {
        this.addFlags(64);
        this.bank.requireLoader(this.defaultType).startLoad(this);
    }

    void requestReload() {
        this.addFlags(64);
        this.bank.requireLoader(this.defaultType).continueLoad(this,
                this.getValue());
    }

    public final void notifyState(int state, Object value) {
        if (this.callback != null) {
            ResultListener callback = this.callback;
            // The callback is cleared before the call, so a notifyState from inside onResult takes
            // the entry's own branch below. Afterwards the listener is put back, but callbackType
            // stays -1.
            this.setCallback(-1, null);
            callback.onResult(this, state, value);
            this.callback = callback;
        } else {
            switch (state) {
            // A state-1 result stores the value but leaves bit 64 set, so the entry still counts
            // as busy.
            case 1:
                setValue(value);
                break;
            case 0:
                setValue(value);
                this.removeFlags(64);
                if (value == null) this.handleFailure();
                break;
            case 2:
                // The value is compared by identity, so only the Boolean.TRUE instance counts as
                // success. null or any other object marks the save as failed.
                boolean result = value == Boolean.TRUE;
                this.removeFlags(64);
                if (!result) this.addFlags(16);
                break;
            }
        }
    }

    protected void handleFailure() {
        // 71 is 64|4|2|1, so this clears the busy bit and any pending load, reload or delete bit.
        // Bit 16 marks failure. Bit 32 on "assets" names makes ResourceBank.loadEntry skip later
        // load requests.
        this.removeFlags(71);
        this.addFlags(16);
        if ("assets".equals(PathUtil.getScheme(this.getName())))
            this.addFlags(32);
    }
}
