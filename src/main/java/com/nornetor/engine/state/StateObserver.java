package com.nornetor.engine.state;

/**
 * Receives the state events of a StateSource; acceptAll decides whether visitAll is called.
 */
public interface StateObserver {

    boolean acceptAll(StateSource path, int tag, int data);

    void visitAll(StateSource path, int tag, int data);
}
