package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start the main menu asks the advert network's placement for a banner (and for no
 * interstitial, which the rules keep to gameplay); once remove_adverts is owned no screen asks it.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertTest {

    @Test
    public void menuAsksForABannerUntilRemoveAdvertsIsOwned() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        List<String> asked = hear(start);
        for (int frames = 0; frames < 400 && !start.screen().startsWith("2004 "); frames += 10)
            start.idle(10);
        assertEquals("2004 StackedPanel", start.screen());
        assertTrue(asked.toString(), asked.contains("AdvertSystemAdMobAndroid 1213 2004"));
        assertFalse(asked.toString(), asked.contains("AdvertSystemAdMobAndroid 1212 2004"));
        start.engine.getEffectsManager().getCatalog().findProductBySku("remove_adverts").setState(2);
        asked.clear();
        start.idle(60);
        start.run(new String[] {"tap", "383", "348"});
        start.idle(60);
        assertEquals("2010 OptionsScene", start.screen());
        start.run(new String[] {"back"});
        start.idle(30);
        assertEquals("2004 StackedPanel", start.screen());
        assertTrue(asked.toString(), asked.isEmpty());
        start.controller.pause().stop().destroy();
    }

    /** Adds a last rule that hears each query the game's own rules let reach a placement. */
    static List<String> hear(StartDriver start) {
        List<String> asked = new ArrayList<>();
        start.engine.getSoundManager().addRule(new AdRule(null, null, null) {
            @Override public boolean allows(AdQuery query, AdPlacement placement) {
                asked.add(placement.getTag() + " " + query.adType + " " + query.slotX);
                return true;
            }
        });
        return asked;
    }
}
