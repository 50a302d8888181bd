package com.nornetor.c.element;

import com.nornetor.resource.ResourceBank;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.util.AbstractObjectFactory;
import com.nornetor.core.util.AbstractSink;

/**
 * Base for the factories that build elements from a resource bank.
 */
public abstract class ElementBase extends AbstractObjectFactory {

    /**
     * @param parent
     */
    public ElementBase(ResourceBank parent) {
        // Passes the resource bank straight to the factory base constructor.
        super(parent);
    }

    /*
     * Other names the callers use for the factory calls.
     */

    @Override
    protected int defaultWordCount() {
        return getPriority();
    }

    /**
     * The number of flag words.
     */
    protected int getPriority() {
        return super.defaultWordCount();
    }

    @Override
    protected Object newInstance(int key, int type, Object init) {
        return createObject(key, type, init);
    }

    /**
     * Makes the object of the given key and subtype; null when this factory has none.
     */
    protected Object createObject(int key, int type, Object init) {
        return query(key, type, init);
    }

    protected Object query(int key, int type, Object init) {
        return null;
    }

    public final Object create(int key) {
        return createOfType(key);
    }

    public final Object createObject(int key) {
        return createOfType(key);
    }

    public final Object createElement(int key) {
        return createOfType(key);
    }

    public final Object getOrCreate(int key, int type) {
        return createEmpty(key, type);
    }

    public final Object createChild(int key, int type) {
        return createEmpty(key, type);
    }

    public final void setCreationSink(AbstractSink sink) {
        addSink(sink);
    }

    public final void setDisposer(AbstractSink sink) {
        addSink(sink);
    }

    public Object getOrCreate(int key, int type, Object init) {
        return createWithDefaultFlags(key, type, init);
    }

    protected Object createElement(int key, int type, Object init) {
        return createWithDefaultFlags(key, type, init);
    }

    public void applyPairs(ResourceBank resources, PairSet rules) {
        configure(resources, rules);
    }

    /**
     * Hook run when the resources start; subclasses start what they hold.
     */
    public void transform(ResourceBank target) {
    }

    /**
     * Hook run when the factory is cleared; subclasses release what they hold.
     */
    protected void cleanup() {
        release();
    }

    protected void release() {
    }

    @Override
    protected void onDispose() {
        cleanup();
    }
}
