/*
 * Base factory that builds objects by key and subtype through the overridable newInstance, then
 * hands each new object to registered sinks and can start it. Every create overload funnels into
 * the six-argument create, and the short overloads take their flags from getWord(1) of the
 * inherited MultiFlags state, which the constructor seeds with orFlags(1, 4). It also holds a
 * PropertyMap filled by initBuffer during construction and a lazily made CellRegistry pool;
 * dispose only calls the onDispose hook.
 */
package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.flags.MultiFlags;
import com.nornetor.c.log.Log2;
import com.nornetor.c.lookup.CellRegistry;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceStarter;

public abstract class AbstractObjectFactory extends MultiFlags
        implements ResourceStarter,
        Disposable {

    /**
     * Sinks told about each object that create builds; addSink fills it.
     */
    private ObjectArray listeners = new ObjectArray();

    /**
     * Sized 32 and passed to initBuffer from the constructor, so an override runs before the
     * subclass's own field initializers.
     */
    private final PropertyMap buffer = new PropertyMap(32);

    private final ResourceBank creator;

    /**
     * Created on the first getPool call rather than in the constructor.
     */
    private CellRegistry pool;

    public AbstractObjectFactory(ResourceBank creator) {
        this.creator = creator;
        initBuffer(buffer);
        orFlags(1, 4);
    }

    @Override
    protected int defaultWordCount() {
        return 2;
    }

    public void dispose() {
        onDispose();
    }

    protected void onDispose() {
    }

    public final ResourceBank getCreator() {
        return creator;
    }

    /**
     * The default returns null, so create fails for every key until a subclass overrides this.
     */
    protected Object newInstance(int key, int type, Object init) {
        return null;
    }

    // flag bit 4 logs a failed creation, flag bit 1 starts the new object
    public final Object create(int key, int type,
            Object init,
            int flags,
            int checkedFlags,
            int onMode) {
        Object newOne = newInstance(key, type, init);
        // Null means no object: with bit 4 set in flags the failure goes to
        // Log2.throwArgumentError, naming key and subtype; otherwise null is returned quietly.
        if (newOne == null) {
            if (BitOps.intersects(flags, 4)) {
                Log2.throwArgumentError("ObjectFactory", "newObject",
                        "Failed to create object with type " + key
                        + " and subtype " + type);
            }
        } else {
            // Sinks see the object before start runs, each one filtered by BitOps.testMode on its
            // own flags, with checkedFlags as the mask and onMode as the expected value.
            if (listeners != null) {
                ListenerUtil.notifyAll(listeners,
                        newOne, checkedFlags, onMode);
            }
            // Objects that are not Startable come back unstarted even when bit 1 is set.
            if (BitOps.intersects(flags, 1)) {
                if (newOne instanceof Startable) {
                    ((Startable) newOne).start();
                }
            }
        }
        return newOne;
    }

    public final Object create(int key, int type, Object init, int flags) {
        // Defaults for the sink test are mask -1 and expected mode 4.
        return create(key, type, init, flags, -1, 4);
    }

    public final Object createWithDefaultFlags(int key, int type,
            Object init) {
        // Flags come from getWord(1), which the other default-flag creators also use, so changing
        // that word changes all of them.
        return create(key, type, init, getWord(1));
    }

    public final Object createEmpty(int key, int type) {
        return create(key, type, null, getWord(1));
    }

    public final Object createOfType(int key) {
        return create(key, 0, null, getWord(1));
    }

    public final Object createWithArg(int key, Object init) {
        return create(key, 0, init, getWord(1));
    }

    public final Object createSilently(int key, int type, Object a) {
        // Clears bit 4 from the default flags so a failed creation returns null without the Log2
        // report; a default of 5 becomes 1.
        return create(key, type, a, getWord(1) & (~4));
    }

    /**
     * For arrays it returns the element at index at, which throws when out of range; any other
     * non-null value comes back whatever at is.
     */
    protected Object elementAt(Object src, int at) {
        if (src == null) {
            return null;
        }
        if (src instanceof Object[]) {
            return ((Object[])src)[at];
        }
        return src;
    }

    /**
     * Unboxed form of elementAt: a null src or null element keeps dflt and a non-Integer value
     * throws ClassCastException, so intAt(new Object[]{null, 7}, 1, 0) gives 7.
     */
    public static int intAt(Object src, int at, int dflt) {
        if (src != null) {
            if (src instanceof Object[]) {
                if (((Object[]) src)[at] != null) {
                    dflt = ((Integer) ((Object[])src)[at]).intValue();
                }
            } else {
                dflt = ((Integer)src).intValue();
            }
        }
        return dflt;
    }

    public void configure(ResourceBank creator,
            PairSet pairs) {
    }

    @Override
    public void attach(ResourceBank newOwner) {
    }

    @Override
    public void initialize(ResourceBank resources) {
    }

    public void addSink(AbstractSink as) {
        if (listeners == null) {
            listeners = new ObjectArray();
        }
        listeners.add(as);
    }

    protected void initBuffer(PropertyMap buff) {
    }

    public final PropertyMap getBuffer() {
        return buffer;
    }

    public final CellRegistry getPool() {
        if (pool == null) {
            pool = new CellRegistry();
        }
        return pool;
    }

    public void flush() {
    }

}
