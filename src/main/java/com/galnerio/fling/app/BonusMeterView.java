/*
 * Builds a result banner from the three frames of one registered frame set and sizes two font
 * slots from that set's height. registerFrames adds the set under (508, 15); createContent looks a
 * set up by the banner's own row and column, while applyBarTiming reads (508, 15) directly, so
 * registration has to happen before either is called.
 */
package com.galnerio.fling.app;

import com.nornetor.game.core.LevelStats;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.audio.cue.panel.ResultBanner;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;

public class BonusMeterView extends ResultBanner {

    public BonusMeterView( GameWorld _world ) {
        super( _world );
    }

    /**
     * Passes the sheet image and frames 0, 1 and 2 (background, piece and element, in
     * registerFrames order) with fixed layout fractions to the inherited buildBanner; the frame
     * set must already be registered for fs to be usable.
     */
    public SceneNode createContent( AmmoSpec _ammo_spec, LevelStats _stats ) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        FrameSet fs = factory.findFrameSet( getRow(), getColumn() );
        return buildBanner( _ammo_spec, _stats,
                fs.getImage(),
                fs.getFrame( 0 ),
                fs.getFrame( 1 ),
                fs.getFrame( 2 ), -.35f, 0, 0.195f, 0, .31f );
    }

    /**
     * The fragment order is the frame order createContent reads, so reordering these swaps the
     * banner's parts.
     */
    public static void registerFrames( PanelBuilder _pb, String _image_name, int _base ) {
        TileGrid bg = new TileGrid( 0, 0, 460, 630, 4, 2, 36 );
        TileGrid piece = new TileGrid( 1603, 1565, 230, 315, 1, 1, 36 );
        TileGrid elem = new TileGrid( 1393, 1565, 210, 255, 1, 1, 36 );
        // The background is drawn at 1.2 times and the piece at 2.4 times its source size, while
        // the element is left unscaled; all three fragments share the same _base.
        _pb.addFrameSet( new FrameSet( 508, 15, _image_name, new ImageFragment[] {
            new ImageFragment( bg, _base ).setScale( 1.2f ),
            new ImageFragment( piece, _base ).setScale( 2.4f ),
            new ImageFragment( elem, _base ),
        } ) );
    }

    public static void applyBarTiming( MainMenuScreen _ms, FontFace _fg, FontFace _fb ) {
        FontManager fontMgr = _ms.getRenderCache();
        FrameSet fs = _ms.findFrameSet( 508, 15 );
        float height = fs.getHeight();

        // Both fonts are sized at 9% of the frame set height, so a height of 400 gives 36-unit
        // text.
        _ms.putSlot( 14, fontMgr.createInstanceAtSize( _fg, -3, 0.09f * height ) );
        _ms.putSlot( 15, fontMgr.createInstanceAtSize( _fb, -3, 0.09f * height ) );
    }
}
