/*
 * Builds product cards and labelled cards on one shared background frame. Each card passes the
 * inherited buildLayout a root image from the view's own frame set, an optional secondary image
 * and fixed layout fractions. registerColorCards adds the background under both (536, 0) and (537,
 * 0). applyColorCardTiming then sizes text slots 19 to 22 and 11 from that set's height, so
 * registration must come first.
 */
package com.galnerio.fling.app;

import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.audio.cue.panel.ActionLayout;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.FontUtils;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

public class ColorCardsView extends ActionLayout {

    public ColorCardsView( WidgetFactory _f, int _row, int _col ) {
        super( _f, _row, _col );
    }

    public SceneNode createProductView( Product _product ) {
        WidgetFactory fact = (WidgetFactory) getRoot();
        // createLabeledView repeats these six fractions, so both copies need changing together for
        // the two kinds of card to match.
        float inset = -0.34f, y_root = -0.025f, y_wing = 0.38f;
        float root_offset = -0.43f, wing_offset = 0.33f, nm_scale = 0.41f;
        FrameSet fs = fact.findFrameSet( getRow(), getColumn() );
        // The product's own frame set is optional; when it is missing, a null image and a null
        // frame are passed in its place.
        FrameSet fs2 = fact.findFrameSet( _product.getRow(), _product.getColumn() );
        ImageFragment root = fs.getFirstFrame();
        // The width argument is the root frame's mask cell width, taken as a float.
        return super.buildLayout(
            _product,
            fs.getImage(),
            root,
            fs2 == null ? null : fs2.getImage(),
            fs2 == null ? null : fs2.getFirstFrame(),
            1.0f * root.getMask().getCellWidth(),
            inset, y_root, y_wing, root_offset, wing_offset, nm_scale
        );
    }

    public SceneNode createLabeledView( int _key, String _text ) {
        WidgetFactory fact = (WidgetFactory) getRoot();
        TagNamer namer = fact.getResources2();
        // Both tags start from a fixed base tag with _key set as its suffix, so each key gets its
        // own value text and key text.
        String value_tag = namer.tagLabel( TagUtil.setTagSuffix( 1869819952, _key ) );
        String key_tag = namer.tagLabel( TagUtil.setTagSuffix( 1868836912, _key ) );
        FrameSet fs = fact.findFrameSet( getRow(), getColumn() );
        WidgetFactory _f = fact;
        float inset = -0.34f, y_root = -0.025f, y_wing = 0.38f;
        float root_offset = -0.43f, wing_offset = 0.33f, nm_scale = 0.41f;

        // Key art is looked up in row 549 with _key as the column; when no set is found, a null
        // image and a null frame are passed.
        FrameSet keyFrames = fact.findFrameSet( 549, _key + 0 );
        StyleState labelStyle = new StyleState( _f.createIndexSpec( 1819567983 ), null, 36 );
        labelStyle.label = _text;
        // The style carries _text as its label and is built into a selectable item that
        // buildLayout receives along with the formatters.
        SelectableNode label = fact.createItem( 46, labelStyle );

        ImageFragment root = fs.getFirstFrame();
        // When a tag name is null, a null formatter is passed in its place rather than building
        // one.
        return super.buildLayout(
            fs.getImage(),
            root,

            keyFrames == null ? null : keyFrames.getImage(),
            keyFrames == null ? null : keyFrames.getFirstFrame(),
            1.0f * root.getMask().getCellWidth(),

            value_tag == null ? null : _f.createFormatter( value_tag ),
            inset, y_root, null,
            y_wing, root_offset,
            key_tag == null ? null : _f.createFormatter( key_tag ), wing_offset,
            label, nm_scale
        );
    }

    public static void registerColorCards( PanelBuilder _pb, String _images, PurchaseManager _manager )
    {
        String bucket = _pb.resolveName( _images + "ColorCards" );
        TileGrid cc = new TileGrid( 0, 0, 500, 870, 1, 1, 36 );
        // The single fragment is registered under two keys, so a lookup of either (536, 0) or
        // (537, 0) finds the same background.
        FrameSet bg_set = new FrameSet( new int[] {
            536, 0,
            537, 0,
        }
        , bucket,
            new  ImageFragment( cc, 1024 )
                .setScale( 1 )
        );
        _pb.addFrameSet( bg_set );
    }

    public static void applyColorCardTiming( MainMenuScreen _menu, FontFace _fg, FontFace _fb ) {
        FontManager fontMgr = _menu.getRenderCache();
        FrameSet fs = _menu.findFrameSet( 536, 0 );
        float height = fs.getHeight();

        // Slots 19 to 22 use 6.5%, 6%, 10% and 6% of the background height; a height of 800 gives
        // 52, 48, 80 and 48.
        _menu.putSlot( 19, fontMgr.createInstanceAtSize( _fg, -3, height * 0.065f ) );
        _menu.putSlot( 20, fontMgr.createInstanceAtSize( _fb, -3, height * 0.06f ) );
        _menu.putSlot( 21, fontMgr.createInstanceAtSize( _fg, -3, height * 0.1f ) );
        _menu.putSlot( 22, fontMgr.createInstanceAtSize( _fb, -3, height * 0.06f ) );

        // shadowed Arial text for slot 11
        TextLayout shadowedFont = fontMgr.createInstanceAtSize(
            fontMgr.getFont( "Arial", 128, -3, height * 0.07f ), -3, height * 0.07f );
        // The shadow is offset by 2 and 2 in opaque black and is added before the layout is stored
        // in slot 11.
        FontUtils.addShadow( shadowedFont, 2, 2, 0xff000000 );
        _menu.putSlot( 11, shadowedFont );
    }
}
