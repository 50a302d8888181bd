/*
 * Advert manager that installs the game's placement rules at construction. It adds a toggle rule
 * for each type from 1210 to 1213 that received constraints, an optional frequency rule for type
 * 1212, and games-finished conditions for types 1212 and 1211. isPromptDue is a static timed check
 * that MenuScreen uses to decide whether the more-games prompt is due.
 */
package com.nornetor.game.screen;

import com.nornetor.advert.AdFrequencyRule;
import com.nornetor.advert.AdManager;
import com.nornetor.advert.AdToggleRule;
import com.nornetor.advert.AdTypes;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.Region2;
import com.nornetor.property.PropertyMap;

/** Advert manager that sets up the game's placement rules. */

public class PromoSet extends AdManager {

    public PromoSet(GameEngine window) {
        super(window);

        int flags, id;
        AdToggleRule toggle;
        // flags only counts the four passes, since every toggle is created with flags 0; type 1213
        // gets no constraint from createPromoNode.
        for (flags = 0, id = 1210; flags < 4; ++flags, ++id) {
            toggle = createPromoNode(id, 0);
            if (toggle.getConstraintCount() > 0) {
                addRule(toggle);
                checkPromoNode(id, 0, toggle);
            }
        }

        GamesFinishedCondition twoGames = createCondition(1212, 0);
        GamesFinishedCondition oneGame = createCondition(1211, 0);

        if (twoGames != null) addRule(twoGames);
        if (oneGame != null) addRule(oneGame);
    }

    protected AdToggleRule createPromoNode(int typeId, int flags) {
        AdToggleRule toggle = new AdToggleRule(this, PairSet.singleton(typeId, flags), null);
        if (typeId == 1212) {
            toggle.addConstraints(new Region2[] {
                new Region2(2015, -2) 
            });
        } else if (typeId == 1211) {
            toggle.addConstraints(new Region2[] {
                new Region2(2015, -2) 
            });
        } else if (typeId == 1210) {
            toggle.addConstraints(new Region2[] {
                new Region2(2005, -2) 
            });
        }
        return toggle;
    }

    protected void checkPromoNode(int typeId, int flags, AdToggleRule rule) {
        if (typeId == 1212 && rule.hasConstraintAt(2016, -2)) {
            // A frequency rule for type 1212 is added only when its toggle has a constraint at
            // 2016.
            AdFrequencyRule node = new AdFrequencyRule(this, 1212, 2016, -2, 1, 2);
            addRule(node);
        }
    }
    
    protected GamesFinishedCondition createCondition(int typeId, int flags) {
        // Video types need one finished game; other types use threshold 0, which any non-negative
        // count meets.
        int thr = AdTypes.isVideoType(typeId, flags) ? 1 : 0;
        return new GamesFinishedCondition(this, 
                PairSet.singleton(typeId, flags),
                thr
            );
    }
    
    public static boolean isPromptDue(GameEngine engine, String statusFlag, String timeLastField, String durationField, String altDurationField, String levelCountField) {
        boolean due = false;
        AppCore win = (AppCore) engine.getBaseScreen();
        AppState state = win.currentState();
        PropertyMap props = win.getProperties(),
            analytics = state.getPropertyMap(),
            session = state.getSessionMap();
        String status = analytics.getString(statusFlag);
        // Integer.MIN_VALUE marks that no wait duration applies
        long last = analytics.getLong(timeLastField), wait = Integer.MIN_VALUE;
        // Only the Prompt status, or Done when an alternative duration field is given, sets a
        // wait; any other status leaves the sentinel and the result is false.
        if ("Prompt".equals(status)) {
            wait = props.getLong(durationField);
        } else if (altDurationField != null && "Done".equals(status)) {
            wait = props.getLong(altDurationField);
        }
        // Checking Long.MIN_VALUE first keeps the subtraction from overflowing. Example: a wait of
        // 60000 with the last prompt 90000 ms ago passes, but 3 levels completed this session
        // against a required 5 still gives false.
        if (wait != Integer.MIN_VALUE && (last == Long.MIN_VALUE || System.currentTimeMillis() - last > wait)) {
            due = last == Long.MIN_VALUE || levelCountField == null
                    || session.getInt("NumLevelsCompleted") >= props.getInt(levelCountField);
        }
        return due;
    }
}
