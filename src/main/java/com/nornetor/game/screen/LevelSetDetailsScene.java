package com.nornetor.game.screen;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * World (level set) selection opened by the play button (2022).
 */
public class LevelSetDetailsScene extends LevelSetSelectScene {

    public LevelSetDetailsScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
    }
}
