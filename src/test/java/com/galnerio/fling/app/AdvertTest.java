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
 * interstitial, which the rules keep to gameplay) and shows it; once remove_adverts is owned no
 * screen asks it and the banner is gone.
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
        // The network's banner shows on the menu.
        assertEquals(1, banners(start.controller.get().getWindow().getDecorView()));
        start.engine.getEffectsManager().getCatalog().findProductBySku("remove_adverts").setState(2);
        asked.clear();
        start.idle(60);
        start.run(new String[] {"tap", "383", "348"});
        start.idle(60);
        assertEquals("2010 OptionsScene", start.screen());
        start.run(new String[] {"back"});
        start.idle(30);
        assertEquals("2004 StackedPanel", start.screen());
        // Only the game's own placement (its links to the services) is still asked.
        assertFalse(asked.toString(), asked.stream().anyMatch(a -> !a.startsWith("AdvertSystemBasic ")));
        assertEquals(0, banners(start.controller.get().getWindow().getDecorView()));
        start.controller.pause().stop().destroy();
    }

    /** How many banners show in the view tree. */
    static int banners(android.view.View v) {
        int n = v instanceof com.google.android.gms.ads.AdView && v.isShown() ? 1 : 0;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                n += banners(((android.view.ViewGroup) v).getChildAt(i));
        return n;
    }

    /** The type of the full-screen advert the current screen has shown, or 0. */
    static int shownFullScreen(StartDriver start) {
        com.nornetor.advert.AdInstance shown = (com.nornetor.advert.AdInstance)
                start.engine.getBaseScreen().getCurrentScene().getPlayerSource().getChildSlot(6);
        return shown == null ? 0 : shown.getRequest().row();
    }

    /** Adds a last rule that hears each query the game's own rules let reach a placement. */
    private static List<String> hear(StartDriver start) {
        List<String> asked = new ArrayList<>();
        start.engine.getAdManager().addRule(new AdRule(null, null, null) {
            @Override public boolean allows(AdQuery query, AdPlacement placement) {
                asked.add(placement.getTag() + " " + query.adType + " " + query.slotX);
                return true;
            }
        });
        return asked;
    }
}
