package com.nornetor.audio.cue;

import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.StructLevel;
import com.nornetor.property.PropertyMap;

/**
 * What a game world is built from: the level sets' manager, read through the names the world
 * factory uses.
 */
public class WorldRequest {
    private final LevelSetContainer source;

    public WorldRequest(LevelSetContainer source) {
        this.source = source;
    }

    /** The selected level set. */
    public final int getGroup() {
        return source.getCurrentSetIndex();
    }

    /** The level to start from when none is chosen. */
    public final StructLevel getDefaultLevel() {
        return source.getStartLevel();
    }

    public final StructLevel getLevel() {
        return source.getCurrentLevel();
    }

    public final String getName(StructLevel level, int offset) {
        return source.describeLevel(level, offset);
    }

    public final PropertyMap getProperties() {
        return source.getConfig();
    }
}
