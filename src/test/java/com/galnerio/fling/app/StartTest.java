package com.galnerio.fling.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launch activity runs the engine through its first screens to the main menu; the
 * back key, pressed once the menu takes input, asks whether to exit, and yes closes the program.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheMainMenuAndBackExitsThroughTheConfirmation() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        String seen = start.screen();
        for (int frames = 0; frames < 400 && !(start.screen().startsWith("2004 ") && start.takesInput()); frames++) {
            start.idle(1);
            if (!seen.endsWith(start.screen()))
                seen += " > " + start.screen();
        }
        assertTrue(seen, seen.startsWith("2036 ") && seen.contains("2037 ") && seen.endsWith("2004 StackedPanel"));
        start.run(new String[] {"back"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2014 "));
        start.run(new String[] {"tap", "338", "281"});
        start.idle(30);
        assertTrue(start.screen(), start.screen().startsWith("2001 "));
        start.controller.pause().stop().destroy();
    }
}
