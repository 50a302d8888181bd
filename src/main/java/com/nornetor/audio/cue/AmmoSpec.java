package com.nornetor.audio.cue;

import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelStats;
import com.nornetor.game.core.StructLevel;

/**
 * Adds a minimum and a maximum count to <code>LevelSet2</code>.
 */
public class AmmoSpec extends LevelSet2 {

	private final int minCount; //lower limit
	private final int maxCount; //upper limit


	/**
	 * lowerLimit becomes the minimum count and upperLimit the maximum. Their order is not checked.
	 */
	public AmmoSpec(int id, String name, ValueFormat fmt, StructLevel[] levels, int lowerLimit, int upperLimit, String headerText, String footerText) {
		super(id, name, fmt, levels, headerText, footerText);
		
		minCount = lowerLimit;
		maxCount = upperLimit;
	}
	public AmmoSpec(AmmoSpec other) {
		super(other);
		minCount = other.minCount;
		maxCount = other.maxCount;
	}


	/**
	 * Returns an AmmoSpec so that copies keep both limits.
	 */
	@Override
	public Object copy() { return new AmmoSpec(this); }


	public final int getMinCount() { return minCount; }
	public final int getMaxCount() { return maxCount; }

	/** The minimum count is the column count of the set's grid. */
	public final int getColumnCount() { return minCount; }
	/** The maximum count is the row count of the set's grid. */
	public final int getRowCount() { return maxCount; }

	/** The upper limit is the number of steps a set allows. */
	public final int getStepLimit() { return maxCount; }
	/** A set with two different limits shows both. */
	public final boolean isDual() { return minCount != maxCount; }

	/** The set's name, which names its stats. */
	public final String getLevelId() { return getName(); }

	/** Adds every level of the set to the stats. */
	public final void applyTo(LevelStats stats) { drawAll(stats); }
}
