package com.galnerio.fling.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the main menu opens the level-set select; a level set opens its level select; back
 * returns step by step to the menu.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    private static void await(StartDriver start, String screen) throws Exception {
        for (int frames = 0; frames < 400 && !start.screen().startsWith(screen); frames += 10)
            start.idle(10);
        assertTrue(start.screen(), start.screen().startsWith(screen));
    }

    @Test
    public void playOpensTheLevelSetAndLevelSelectsAndBackReturns() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        await(start, "2004 ");
        start.idle(60);
        start.run(new String[] {"tap", "400", "185"});
        await(start, "2022 ReelSpinView");
        start.idle(120);
        start.run(new String[] {"tap", "100", "100"});
        await(start, "2023 ");
        start.idle(60);
        start.run(new String[] {"back"});
        await(start, "2022 ");
        start.idle(60);
        start.run(new String[] {"back"});
        await(start, "2004 ");
        start.controller.pause().stop().destroy();
    }
}
