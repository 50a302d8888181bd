package com.nornetor.game.level;

import com.nornetor.core.util.AbstractSink;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.StructLevel;

/**
 * The level-set view of a game manager; LevelSetContainer implements it.
 */
public interface LevelSetWorld {

    LevelSet2 getLevelSet(int index);

    int getLastIndex();

    StructLevel getLevelAt(int index);

    /**
     * Passes the levels of sets first to first+count-1 to the sink.
     */
    void markRequiredSets(AbstractSink sink, int first, int count);
}
