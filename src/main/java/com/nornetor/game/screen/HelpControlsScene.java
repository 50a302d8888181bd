package com.nornetor.game.screen;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * Settings screen reached from the main menu's settings button in its action style (2011).
 */
public class HelpControlsScene extends SettingsScene {

    public HelpControlsScene(ScreenFactory factory, int type, int flags, ScreenArgs args, boolean exit) {
        super(factory, type, flags, args, exit);
    }
}
