package com.nornetor.game.core;

import com.nornetor.ui.screens.Activatable;

/**
 * Receives a level's result with an int argument, and the end of the level.
 */
public interface LevelListener2 extends Activatable {
    void onLevelResult(LevelLabel levelLabel, int i);

    void onLevelEnd();

    /**
     * Shows the listener's screen; the end of a level shows it too.
     */
    default void show() {
        onLevelEnd();
    }
}
