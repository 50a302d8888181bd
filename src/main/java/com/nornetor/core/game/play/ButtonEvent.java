package com.nornetor.core.game.play;

/**
 * Payload of a button press; phase tells which stage of the press it reports.
 */
public class ButtonEvent {
    public int phase;
}
