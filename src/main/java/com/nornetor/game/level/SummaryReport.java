package com.nornetor.game.level;

import com.nornetor.game.core.LevelStats;

/**
 * Level totals gathered over a range of level sets; gameCount and wonCount tell whether every
 * level of the range is won.
 */
public class SummaryReport extends LevelStats {

    public SummaryReport(String name) {
        super(name);
    }
}
