package com.nornetor.c.l.effect;

import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.c.scene.ActorEntity;

public abstract class BuoyantEntity extends ActorEntity {

    public BuoyantEntity(GameWorldScreen level, int initialState, BaseVehicle def, String initialRule, LaunchStatsTracker stats, float zoom, float gravity, float damping) {
        super(level);
    }

    public BuoyantEntity(BuoyantEntity source) {
        super(source);
    }
}
