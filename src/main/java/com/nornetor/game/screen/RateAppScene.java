/*
 * Rating screen built as a content scene with ids 520 and 0 and an empty Holder, plus two static
 * checks that callers can run without an instance. shouldShowRating looks at the saved status and
 * level index in the app state. canShowRatePrompt needs external links enabled and a store title,
 * then leaves the timing to PromoSet.isPromptDue.
 */
package com.nornetor.game.screen;

import com.nornetor.property.PropertyMap;
import com.nornetor.game.level.LevelSetWorld;
import com.nornetor.game.level.RecordKeys;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.Holder;

/**
 *  App rating screen.
 */
public class RateAppScene extends ContentScene {

    public RateAppScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args, 520, 0, new Holder());
        setName("ScnRateApp");
    }

    /**
     *  Should rating screen be shown?
     */
    public static boolean shouldShowRating(GameEngine engine) {
        boolean enable = false;

        AppState appState = (AppState) engine.getBaseScreen().getScreenState();
        PropertyMap preferences = appState.getPropertyMap();
        // The default of 0 for the status and -1 for the level index mean that missing records
        // never enable the screen.
        int levelCode = preferences.getIntOrDefault(RecordKeys.STATUS, 0);

        int levelStartIndex = preferences.getIntOrDefault(RecordKeys.key("LEVEL", "INTID"), -1);
        // Rating is enabled only for status 2, a stored level index, an existing world, and a
        // level at that index that has flag 16.
        if (levelCode == 2 && levelStartIndex != -1) {
            LevelSetWorld manager = (LevelSetWorld) appState.getWorld();
            if (manager != null) {
                if (manager.getLevelAt(levelStartIndex).hasFlag(16)) {
                    enable = true;
                }
            }
        }

        return enable;
    }

    /**
     *  Should prompt for rating be shown?
     */
    public static boolean canShowRatePrompt(GameEngine engine) {
        boolean enable = false;

        // Both conditions must hold before PromoSet is asked; otherwise the result stays false.
        if (engine.getBaseScreen().getProperties().testFlag("EXTERNAL_LINKS_ENABLED", 16) && engine.getFrameLimiter().getStoreTitle() != null) {
            enable = PromoSet.isPromptDue(engine, "RateAppStatus", "RateAppPromptTimeLast", "RATE_APP_PROMPT_LATER_DURATION", null, "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
        }

        return enable;
    }
}
