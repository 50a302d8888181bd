package com.nornetor.advert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.Region2;

import org.junit.Test;

/** The advert rules' decisions, as PromoSet sets them up (these two rules never ask their manager). */
public class AdRulesTest {

    /** A query for an ad type on a screen (id, depth 0). */
    static AdQuery on(int adType, int screen) {
        return new AdQuery(adType, null, screen, 0, 0, 0);
    }

    @Test
    public void toggleKeepsItsTypeToItsScreensAndLetsOtherTypesPass() {
        AdToggleRule interstitials = new AdToggleRule(null, PairSet.singleton(1212, 0), new Region2[] {new Region2(2015, -2)});
        assertTrue(interstitials.allows(on(1212, 2015), null));
        assertFalse(interstitials.allows(on(1212, 2004), null));
        assertTrue(interstitials.allows(on(1213, 2004), null));
    }

    @Test
    public void frequencyServesTheStreakThenPausesForTheHiatus() {
        AdFrequencyRule rule = new AdFrequencyRule(null, 1212, 2016, -2, 3, 2);
        AdAdapter interstitial = new AdAdapter(null, 1212, 1, 1f) {};
        boolean[] served = new boolean[7];
        for (int i = 0; i < served.length; i++) {
            AdQuery query = on(1212, 2016);
            served[i] = rule.allows(query, null);
            rule.onResult(query, served[i] ? new AdRequest(null, interstitial, 0, 1250, 0) : null);
        }
        assertArrayEquals(new boolean[] {true, true, true, false, false, true, true}, served);
        // Other screens and types neither count nor are held back.
        for (int i = 0; i < 5; i++) {
            assertTrue(rule.allows(on(1212, 2004), null));
            rule.onResult(on(1213, 2016), null);
        }
        assertTrue(rule.allows(on(1212, 2016), null));
    }
}
