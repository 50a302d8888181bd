package com.nornetor.game.screen;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * List of the levels of the current level set (2023).
 */
public class HelpDetailsScene extends ListScene {

    public HelpDetailsScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
    }
}
