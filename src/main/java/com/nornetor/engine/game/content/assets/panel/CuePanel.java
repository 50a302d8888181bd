package com.nornetor.engine.game.content.assets.panel;

/**
 * Base of the static helpers that compose the cue game's panel badges.
 */
public abstract class CuePanel {

    protected CuePanel() {
    }
}
