package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Options (2010) from the main menu: a tap on the volume row steps it through its ten values
 * 0..9 (past 9 it wraps to 0) and stores each in the preferences, which hold after a restart;
 * back returns to the menu.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

    static StartDriver menu() throws Exception {
        return menu(new com.android.vending.billing.UnpaidBillingService());
    }

    /** The main menu of a start whose device has this store app (null: none). */
    static StartDriver menu(com.android.vending.billing.UnpaidBillingService store) throws Exception {
        StartDriver start = new StartDriver();
        start.store = store;
        start.launch();
        for (int frames = 0; frames < 400 && !start.screen().startsWith("2004 "); frames += 10)
            start.idle(10);
        assertEquals("2004 StackedPanel", start.screen());
        // The menu takes taps once it has come in.
        start.idle(60);
        return start;
    }

    static int volume(StartDriver start) {
        return start.engine.getBaseScreen().getScreenState().getStore().getInt("SOUND_VOLUME");
    }

    @Test
    public void volumeRowStepsWrapsAndIsStoredAcrossARestart() throws Exception {
        StartDriver start = menu();
        start.run(new String[] {"tap", "383", "348"});
        start.idle(60);
        assertEquals("2010 OptionsScene", start.screen());
        assertEquals(7, volume(start));
        int[] expected = {8, 9, 0};
        for (int value : expected) {
            start.run(new String[] {"tap", "154", "240"});
            assertEquals(value, volume(start));
        }
        start.run(new String[] {"back"});
        start.idle(30);
        assertEquals("2004 StackedPanel", start.screen());
        start.controller.pause().stop().destroy();
        assertEquals(0, volume(menu()));
    }
}
