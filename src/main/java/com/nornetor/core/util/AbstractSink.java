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

    public abstract int accept(Object n);

}
