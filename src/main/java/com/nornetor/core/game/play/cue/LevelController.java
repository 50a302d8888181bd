package com.nornetor.core.game.play.cue;

/**
 * Drives the view of a level; reset puts it back at rest.
 */
public interface LevelController {
    void reset();
}
