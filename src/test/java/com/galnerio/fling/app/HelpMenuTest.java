package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Help on the main menu opens the help menu; its "How to play" opens the instructions, whose
 * first entry opens its page; back returns step by step to the main menu.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpMenuTest {

    @Test
    public void helpMenuOpensItsPagesAndBackReturnsToTheMainMenu() throws Exception {
        StartDriver start = OptionsTest.menu();
        String[][] steps = {{"tap", "42", "348"}, {"tap", "300", "281"}, {"tap", "145", "255"},
            {"back"}, {"back"}, {"back"}};
        String[] shown = {"2008 HelpMenuScene", "2009 HelpInstructionsScene", "2028 TitledTextScreen",
            "2009 HelpInstructionsScene", "2008 HelpMenuScene", "2004 StackedPanel"};
        for (int i = 0; i < steps.length; i++) {
            start.run(steps[i]);
            start.idle(40);
            assertEquals(String.join(" ", steps[i]), shown[i], start.screen());
        }
        start.controller.pause().stop().destroy();
    }
}
