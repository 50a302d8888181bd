package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.audio.cue.panel.LevelPageLayer;
import com.nornetor.c.scene.SceneNode;

public class ResultPanelNode extends LevelPageLayer {

    public ResultPanelNode( NodeFactory _main, int _row, int _col, ScreenArgs _a, int _first_meat, int _last_meat, float _timeout_, float _basewidth, float _start_space, float _ms_per_px ) {
        super( _main, _row, _col, _a, _first_meat, _last_meat, _timeout_, _basewidth, _start_space, _ms_per_px );
    }

    @Override
    protected void attachToSound() {
        // After the base attach, the badge is added only when composeBadge returns one.
        super.attachToSound();
        SceneNode star = BadgeFactory.composeBadge( getAppCore() );
        if( star != null ) {
            getPlayerSource().attachChild( star );
        }
    }
}
