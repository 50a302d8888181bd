/*
 * Settings screen built as a content scene with ids 517 and 0 and an empty Holder. It keeps an
 * exit flag, which the four-argument constructor sets to false, and exposes the social link rules
 * built by SocialLinksItem.
 */
package com.nornetor.game.screen;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.Holder;
import com.nornetor.c.al.social.SocialLinksItem;

/**
 *  Settings screen.
 */
public class SettingsScene extends ContentScene {

    private boolean allowExit;

    public SettingsScene(ScreenFactory factory, int type, int flags, ScreenArgs args, boolean exit) {
        super(factory, type, flags, args, 517, 0, new Holder());

        allowExit = exit;
        setName("ScnSettings");
    }

    public SettingsScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        this(factory, type, flags, args, false);
    }

    static PairSet buildRules(GameEngine engine) {
        return SocialLinksItem.buildSocialIds(engine);
    }
}
