package com.nornetor.core.util;

import com.nornetor.c.flags.BitFlags;

/**
 * Receiver of objects whose flags ListenerUtil tests before calling accept.
 */
public abstract class AbstractSink extends BitFlags {

    protected AbstractSink() {
    }

    public void reset() {
    }

    public void begin() {
    }

    public Object getResult() {
        return null;
    }

    /**
     * Receives one object. Subclasses implement it under one of the names below; each name hands
     * on to the next, so accept reaches whichever one a subclass overrides. 0 lets a walk go on.
     */
    public int accept(Object n) {
        return apply(n);
    }

    public int apply(Object n) {
        return process(n);
    }

    public int process(Object n) {
        return visit(n);
    }

    public int visit(Object n) {
        return addValue(n);
    }

    public int addValue(Object n) {
        return updateVisibility(n);
    }

    public int updateVisibility(Object n) {
        return reset(n);
    }

    public int reset(Object n) {
        return 0;
    }

    /**
     * Called by a cursor for each value it walks over.
     */
    public int measure(Object n) {
        return accept(n);
    }

    /**
     * Called once a walk is over.
     */
    public void finish() {
    }

    public void flush() {
    }

}
