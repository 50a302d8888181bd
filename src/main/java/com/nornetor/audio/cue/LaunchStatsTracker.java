/*
 * Turns the per-cell counters gathered for a finished level into stored statistics. recordGame
 * first lets GameResults record the game, then walks every cell counter. It adds death counts for
 * each cell and, for Tally counters, launch and completed counts both per cell and as level
 * totals. Manual ammo loads are counted between levels through incrementAmmoLoads and cleared once
 * recordGame has posted them.
 */
package com.nornetor.audio.cue;

import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameResults;
import com.nornetor.game.core.LevelCell;
import com.nornetor.game.core.LevelCellCounter;
import com.nornetor.game.core.LevelStats;
import com.nornetor.game.core.Modifier;
import com.nornetor.game.core.ModifierListener;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;

public class LaunchStatsTracker extends GameResults {
	public static final String launchesKey = lastLevelKey("NUM_LAUNCHES");
	public static final String launchActivityCompletedKey = lastLevelKey("NUM_LAUNCH_ACTIVITY_COMPLETED");
	public static final String ammoLoadsManualKey = lastLevelKey("NUM_AMMO_LOADS_MANUAL");
	/** The last-level keys read back per cell. */
	public static final String STAT_numLaunchesKey = launchesKey;
	public static final String STAT_actionCompletedKey = launchActivityCompletedKey;
	
	/**
	 * Manual loads since the last recordGame call; reset to 0 after they are posted, so each level
	 * counts only its own loads.
	 */
	private int ammoLoads;
	
	public LaunchStatsTracker(PropertyMap statsProps) {
		super(statsProps, 32);
	}
	
	public void incrementAmmoLoads() {
		ammoLoads++;
	}
	
	@Override
	public void recordGame(GameLevel levelNoChallenges,
			LevelStats thisLevelStats, LevelStats allLevelStats,
			Modifier[] modifiers, ModifierListener[] listeners) {
		super.recordGame(levelNoChallenges, thisLevelStats, allLevelStats,
				modifiers, listeners);
		// The cast throws ClassCastException if the level is not an AbstractBuilding; the building
		// is needed at the end to reach its launcher.
		AbstractBuilding building = (AbstractBuilding)levelNoChallenges;
		LevelCellCounter lcc;
		// Sum of hits over all Tally cells that have hits; for example, cells with 3 and 2 hits
		// post 5 as the level total.
		int allLaunches = 0;
        for (int i = 0, z = getResultCount(); i < z; i++) {
            lcc = getResult(i);
            LevelCell cell = lcc.getCell();
            
            int num = lcc.getUpdateCount();
            if (num > 0) {
            	updateKeyedValue(cell, "NUM_DEAD", num, modifiers, listeners);
            }
            
            // Tallies
            
            if (lcc instanceof Tally) {
            	Tally tally = (Tally) lcc;
            	
            	int launches = tally.getHits();
            	if (launches > 0) {
            		updateKeyedValue(cell, "NUM_LAUNCHES", launches, modifiers, listeners);
                    updateValue(keyFor("NUM_LAUNCHES", cell), launches, -1, modifiers, listeners);
                    
                    int notKilled = tally.getMisses();
                    if (notKilled > 0) {
                    	updateKeyedValue(cell, "NUM_LAUNCH_ACTIVITY_COMPLETED",
                    			notKilled, modifiers, listeners);
                    }

            		// Written for each cell with launches, the completed count even when it is 0,
            		// so a value from an earlier level is overwritten rather than left in place.
            		setKeyedValue(cell, launchesKey, launches);
            		setKeyedValue(cell, launchActivityCompletedKey, 
            				notKilled);

            		allLaunches += launches;
            	}
            }
		}
        updateValue("NUM_LAUNCHES", allLaunches, -1,
        		modifiers, listeners);
		
        updateValue("NUM_AMMO_LOADS_MANUAL", ammoLoads, -1, 
        		modifiers, listeners);
		// Manual loads count here only when getResultState() is 6; otherwise 0 is passed.
		updateValue("NUM_AMMO_LOADS_MANUAL_LEVEL_COMPLETED", 
				levelNoChallenges.getResultState() == 6
				? ammoLoads : 0, 
				-1, modifiers, listeners);
		ammoLoads = 0;
        
		Launcher launcher = building.getLauncher();
		// Both null checks skip the ammo-type statistic when the building has no launcher or the
		// launcher has no ammo list.
		if (launcher != null) {
			PairSet stats = launcher.getAmmoList();
			if (stats != null) {
				int high = GridUtils.from(stats).size();
				// Kept as a running maximum, so a level with fewer ammo types leaves a higher
				// earlier value unchanged.
				setIfHigher("AMMO_TYPES_PER_LEVEL_MAX", high);
			}
		}
	}

}
