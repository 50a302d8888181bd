/*
 * A level page layer that passes its grid layout straight to the base class. After the base player
 * setup, it attaches a badge to the player source whenever one can be composed.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.audio.cue.panel.LevelPageLayer;
import com.nornetor.c.scene.SceneNode;

public class ResultPanelNode extends LevelPageLayer {

    public ResultPanelNode( NodeFactory _factory, int _type, int _flags, ScreenArgs _args, int _columns, int _rows, float _cellWidth, float _cellHeight, float _gapX, float _gapY ) {
        super( _factory, _type, _flags, _args, _columns, _rows, _cellWidth, _cellHeight, _gapX, _gapY );
    }

    @Override
    protected void setUpPlayer() {
        super.setUpPlayer();
        SceneNode star = BadgeFactory.composeBadge( getEngine() );
        if( star != null ) {
            getPlayerSource().attachChild( star );
        }
    }
}
