package com.galnerio.fling.app;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.panel.EventHandler;

public class NodeFactory extends EventHandler {
    public NodeFactory( BaseScreen _main ) {
        super( _main );
    }

    @Override
    protected Object createScreen( int _row, int _col, Object _params ) {
        Object rv;
        // Rows not listed fall through to the base factory.
        switch( _row ) {
            case 2015:
                rv = new PairSlotNode( this, _row, _col, (ScreenArgs) _params );
                break;
            case 2023: {
                LevelSetContainer cache_all = (LevelSetContainer) getAppCore().getAppState().getStateData();
                AmmoSpec lc = (AmmoSpec) cache_all.getCurrentLevelSet();
                int first_index, last_index;
                float base_index_, start_index;
                first_index = lc.getMinCount();
                last_index = lc.getMaxCount();
                // Base width is 61.44 when the max count is 3, and 122.88 otherwise.
                base_index_ = 61.44f * ( last_index == 3 ? 1 : 2 );
                // Each count below 8 adds 30.72, e.g. min count 6 gives 20.48 + 61.44 = 81.92.
                // Counts of 8 or more keep 20.48.
                start_index = first_index < 8 ? 20.48f + (8 - first_index) * 2048 * 0.015f : 20.48f;
                // The timeout is Float.MAX_VALUE and ms per px is 0.
                rv = new ResultPanelNode( this, _row, _col, (ScreenArgs) _params,
                    first_index, last_index, Float.MAX_VALUE, base_index_, start_index, 0 );
                break;
            }
            case 2004:
                rv = new StackedPanel( this, _row, _col, (ScreenArgs) _params );
                break;
            case 2013:
                rv = new OptionalPanel( this, _row, _col, (ScreenArgs) _params );
                break;
            case 2022:
                rv = new ReelSpinView( this, _row, _col,
                    (ScreenArgs) _params
                );
                break;
            case 2016:
                rv = new SpinButtonNode( this, _row, _col,
                    (ScreenArgs) _params
                );
                break;
            default:
                rv = super.createScreen( _row, _col, _params );
                break;
        }
        return rv;
    }
}
