/*
 * Sink that totals statistics over the StructLevel values passed to accept, with reset zeroing
 * every total but keeping the name.
 */
package com.nornetor.game.core;

import com.nornetor.core.util.AbstractSink;

public class LevelStats extends AbstractSink {
    public int gameCount;
    public int wonCount;
    public int levelSum;
    public int stepSum;
    public int scoreSum;
    public final String name;

    public LevelStats(String name) {
        this.name = name;
    }

    @Override
    public void reset() {
        this.gameCount = 0;
        this.wonCount = 0;
        this.levelSum = 0;
        this.stepSum = 0;
        this.scoreSum = 0;
    }

    public void add(StructLevel levelSet) {
        if (levelSet instanceof ThresholdLevel) {
            ThresholdLevel gradedLevelSet = (ThresholdLevel) levelSet;
            int grade = gradedLevelSet.getBestGrade();
            // Example: a best grade of 2 adds 3 to stepSum; -1 adds nothing to stepSum or
            // levelSum.
            if (grade != -1) {
                this.stepSum += grade + 1;
                this.levelSum += gradedLevelSet.getPeak();
            }
        }

        // Grade count, game count and wins are added for every level set, graded or not.
        this.scoreSum += levelSet.getGradeCount();
        this.gameCount++;
        if (levelSet.isCompleted()) {
            this.wonCount++;
        }
    }

    @Override
    public int accept(Object value) {
        // Values of any other type are ignored, and the result is 0 either way.
        if (value instanceof StructLevel) {
            add((StructLevel) value);
        }
        return 0;
    }
}
