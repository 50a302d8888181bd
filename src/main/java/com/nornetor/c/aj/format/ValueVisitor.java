/*
 * A Sized interface with one callback, startLoad, which takes a ValueFormat.
 */
package com.nornetor.c.aj.format;

import com.nornetor.array.Sized;

public interface ValueVisitor extends Sized {
    void startLoad(ValueFormat loadCommand);
}
