package com.nornetor.core.state;

/**
 * An object whose state changes are reported to a StateListener.
 */
public interface StateSource {
}
