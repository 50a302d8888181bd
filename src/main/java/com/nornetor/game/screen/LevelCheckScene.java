package com.nornetor.game.screen;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * Tutorial opened from the pause menu's tutorial entry (2025).
 */
public class LevelCheckScene extends TutorialScreen {

    public LevelCheckScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
    }
}
