package com.nornetor.engine.state;

/**
 * An object whose state events a StateObserver receives.
 */
public interface StateSource {
}
