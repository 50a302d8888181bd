package com.nornetor.game.screen;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * Language choice reached from the options' language row (2021).
 */
public class HelpSubmenuScene extends LanguageScene {

    public HelpSubmenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
    }
}
