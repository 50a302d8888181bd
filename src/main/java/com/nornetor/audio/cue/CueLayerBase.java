package com.nornetor.audio.cue;

import com.nornetor.core.config.GameProperties;
import com.nornetor.core.data.PairTable;
import com.nornetor.core.game.LevelDescriptor;
import com.nornetor.core.game.LevelInfo;
import com.nornetor.core.game.LevelLayout;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.core.service.ServiceRegistry;
import com.nornetor.array.IntArray;
import com.nornetor.core.game.effect.cue.CueWorld;

/**
 * Base for the level sets of the cue game.
 *
 */
public abstract class CueLayerBase extends LevelSetContainer implements CueWorld {
    /**
     * Creates the level set.
     * @param control the game screen
     */
    public CueLayerBase(GameWorldScreen control, GameProperties properties, 
            ServiceRegistry services, LevelDescriptor[] descriptors, LevelLayout[] layouts, PairTable pairset, LevelInfo[] levels) {
        super(control, properties, services, descriptors, layouts, pairset, levels);
        setMode(512);
    }

    /**
     * Sets up the copy constructor.
     * @param c the instance to copy
     */
    public CueLayerBase(CueLayerBase c) {
        super(c);
    }

    /**
     * The getter returns this shared array itself, so a caller writing into it changes it for
     * every caller.
     */
    static final int levels[] = { 1, 2, 3 };
    public static int[] getLevels() { return levels; }

    /** Adds every index below {@code lastBit} that is missing, then marks the set. */
    protected void ensureBitsSet(IntArray which, int lastBit) {
        for (int ib = 0; ib < lastBit; ib++) {
        	if (!which.contains(ib)) {
            	which.insertSorted(ib);
        	}
        }
        markAccessible(which);
        markReachable(which);
    }
}
