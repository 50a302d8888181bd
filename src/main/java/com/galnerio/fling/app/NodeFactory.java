/*
 * Maps screen type numbers to the app's screen classes, giving each one the factory, type, flags
 * and arguments cast to ScreenArgs. Types it does not know are passed to the base factory. Type
 * 2023 also reads the current level set from the app state to size its grid.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.panel.EventHandler;

public class NodeFactory extends EventHandler {
    public NodeFactory( BaseScreen _app ) {
        super( _app );
    }

    @Override
    protected Object createScreen( int _type, int _flags, Object _args ) {
        Object screen;
        // Screen types not listed fall through to the base factory.
        switch( _type ) {
            case 2015:
                screen = new PairSlotNode( this, _type, _flags, (ScreenArgs) _args );
                break;
            case 2023: {
                // The app state's data must be a LevelSetContainer whose current set is an
                // AmmoSpec; otherwise these casts throw ClassCastException.
                LevelSetContainer levels = (LevelSetContainer) getAppCore().getAppState().getStateData();
                AmmoSpec levelSet = (AmmoSpec) levels.getCurrentLevelSet();
                // The column and row counts come straight from the level set and are passed on as
                // the grid size of ResultPanelNode.
                int columns, rows;
                float cellHeight, gapX;
                columns = levelSet.getColumnCount();
                rows = levelSet.getRowCount();
                // Cell height is 61.44 when there are 3 rows, and 122.88 otherwise.
                cellHeight = 61.44f * ( rows == 3 ? 1 : 2 );
                // Each column below 8 adds 30.72, e.g. 6 columns give 20.48 + 61.44 = 81.92.
                // 8 or more columns keep 20.48.
                gapX = columns < 8 ? 20.48f + (8 - columns) * 2048 * 0.015f : 20.48f;
                // Cell width is Float.MAX_VALUE (left unscaled) and the vertical gap 0.
                screen = new ResultPanelNode( this, _type, _flags, (ScreenArgs) _args,
                    columns, rows, Float.MAX_VALUE, cellHeight, gapX, 0 );
                break;
            }
            case 2004:
                screen = new StackedPanel( this, _type, _flags, (ScreenArgs) _args );
                break;
            case 2013:
                screen = new OptionalPanel( this, _type, _flags, (ScreenArgs) _args );
                break;
            case 2022:
                screen = new ReelSpinView( this, _type, _flags,
                    (ScreenArgs) _args
                );
                break;
            case 2016:
                screen = new SpinButtonNode( this, _type, _flags,
                    (ScreenArgs) _args
                );
                break;
            default:
                screen = super.createScreen( _type, _flags, _args );
                break;
        }
        return screen;
    }
}
