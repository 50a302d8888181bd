package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.audio.cue.panel.TrajectoryHandler;

public class PairSlotNode extends TrajectoryHandler {

    public PairSlotNode( ScreenFactory factory, int type, int flags, ScreenArgs args ) {
        super( factory, type, flags, args );
        // Copies the inherited first and second scene ids into channel slots 2 and 3.
        setChannelSlot( 2, sceneIdOne );
        setChannelSlot( 3, sceneIdTwo );
    }
}
