/*
 * Button that shows leaderboard screen 0 when onUpdate receives gesture code 2, using the engine's
 * screen manager fetched once in the constructor.
 */
package com.nornetor.c.al.social;

import com.nornetor.ui.screens.ScreenManager;

public class ActionButton extends BaseWidget {
    private final ScreenManager screens;

    public ActionButton(SocialSoundPanel ak, int width, int height) {
        super(ak, width, height);
        screens = ak.getEngine().getScreenManager();
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        if (gesture == 2) {
            screens.getLeaderboardScreen(0).show();
        }
    }

}
