package com.galnerio.fling.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the main menu opens the level-set select, one strip slot per level set; back returns to
 * the menu.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    @Test
    public void playOpensTheLevelSetSelectAndBackReturns() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        for (int frames = 0; frames < 400 && !start.screen().startsWith("2004 "); frames += 10)
            start.idle(10);
        assertTrue(start.screen(), start.screen().startsWith("2004 "));
        start.run(new String[] {"tap", "400", "185"});
        for (int frames = 0; frames < 200 && !start.screen().startsWith("2022 "); frames += 10)
            start.idle(10);
        assertTrue(start.screen(), start.screen().startsWith("2022 ReelSpinView"));
        start.idle(120);
        start.run(new String[] {"back"});
        start.idle(80);
        assertTrue(start.screen(), start.screen().startsWith("2004 "));
        start.controller.pause().stop().destroy();
    }
}
