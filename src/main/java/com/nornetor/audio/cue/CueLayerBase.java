package com.nornetor.audio.cue;

import com.nornetor.billing.PurchaseManager;
import com.nornetor.game.core.GridIndexer;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.ui.screens.ScreenManager;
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
    public CueLayerBase(GameWorldScreen control, PropertyMap properties, 
            ScreenManager services, Modifier[] descriptors, LevelLabel[] layouts, PurchaseManager pairset, LevelSet2[] levels) {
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

    /** Installs the grid that maps level sets and levels to level indices. */
    public static void setGridIndexer(GridIndexer indexer) {
        setFactory(indexer);
    }

    /** Mode bits are flags; 512 makes createState advance to the next open level. */
    protected final void setMode(int mode) {
        addFlags(mode);
    }
}
