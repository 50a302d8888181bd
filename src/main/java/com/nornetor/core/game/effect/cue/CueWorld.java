package com.nornetor.core.game.effect.cue;

import com.nornetor.game.core.GameLevel;

/**
 * The cue game's manager, seen from its screens: it hands out the building being played.
 */
public interface CueWorld {
    GameLevel getBuilding();
}
