/*
 * Lets Trigger toggle a node directly instead of setting its frame.
 */
package com.galnerio.fling.game;

public interface Switchable {
    void setActive(boolean active);
}
