/*
 * A panel that mixes in a fixed list of frame-set keys when it is built and creates a two-slot
 * list. Slot 0 holds the base separator; slot 1 holds a ReelStripNode bound to the saved score
 * data, but only when such data exists. After the base player setup, it attaches a badge to the
 * player source whenever one can be composed.
 */
package com.galnerio.fling.app;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.AppCore;
import com.nornetor.audio.cue.panel.FacebookSigninPanel;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;

public class ReelSpinView extends FacebookSigninPanel {
    public ReelSpinView( ScreenFactory factory, int type, int flags, ScreenArgs args ) {
        super( factory, type, flags, args );
        // DEFAULT_LAYOUT is a static field, set up when the class loads, so it is ready here even
        // though it is declared further down.
        mixAudioBuffer( 0, DEFAULT_LAYOUT );
    }

    @Override
    protected SceneNode createSetList( EntityVisitor[] rv, int _base ) {
        WidgetFactory factory = getWidgetFactory();
        SceneNode frame = factory.createEdgeSpacer( 1, 1 );
        SceneNode list = factory.createDefaultSeparator( _base );
        SceneNode wrapper = factory.createSlot( 2 );
        ObjectArray scores = ((AppCore) getBaseScreen()).buildSaveDataView( true );
        // Without saved scores, wrapper slot 1 stays empty and stripView stays null.
        if( scores != null && scores.size() > 0 ) {
            ReelStripNode stars = (ReelStripNode) factory.getItem( 563 );
            // The strip measures its layout against list, which becomes wrapper slot 0 below.
            stars.bindModel( getCueSource(), scores, list );
            stripView = stars;
            wrapper.setChildAt( 1, stars );
        }
        wrapper.setGridSize( 2, 128 );
        wrapper.setChildAt( 0, list );
        frame.addChild( wrapper );
        // The list is handed back to the caller through rv[0], so rv must have at least one
        // element.
        rv[ 0 ] = list;
        frameNode = list;
        return frame;
    }

    @Override
    protected void setUpPlayer() {
        super.setUpPlayer();
        SceneNode star = BadgeFactory.composeBadge( getEngine() );
        if( star != null ) {
            getPlayerSource().attachChild( star );
        }
    }

    private static final PairSet DEFAULT_LAYOUT = new PairSet( new int[] {
        508, 64,
        563, 0,
        564, 0,
        565, 0,
        566, 0,
        550, 0,
    } );

    private SceneNode frameNode;
    private ReelStripNode stripView;
}
