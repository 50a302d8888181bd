package com.nornetor.core.observer;

/**
 * An object observed by its holders.
 */
public interface Observable {
}
