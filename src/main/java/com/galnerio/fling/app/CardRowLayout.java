/*
 * Lays out a carousel of panes, each a group of up to six fixed child slots, side by side and
 * centred on zero, with the middle pane dropped slightly. buildRowNodes builds the panes and hands
 * one hidden sprite per pane to setSlots. addListener positions the panes, and onIndexChanged
 * shows the selection sprite of the chosen pane. All three route pane indices through mirrorIndex,
 * so pane 1 sits in child slot 2 and pane 2 in slot 1, and any change to that mapping must be kept
 * the same in all of them.
 */
package com.galnerio.fling.app;

import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.CarouselPanel;

public class CardRowLayout extends CarouselPanel
{
    public CardRowLayout( PanelBuilder _pb, int _row, int _col ) {
        super( _pb, _row, _col );
    }

    // slots 1 and 2 trade places, all others map to themselves
    @Override
    protected int mirrorIndex( int _slot ) {
        // Applying the mapping twice returns the original index, which is why the same call works
        // both for storing panes and for finding them again.
        switch( _slot ) {
            case 1:
                _slot = 2;
                break;
            case 2:
                _slot = 1;
                break;
        }
        return _slot;
    }

    /**
     * Each pane uses fixed child slots: 0 pane art, 1 _n0, 2 _n1 (hidden, always created), 3 _n2,
     * 4 _n3 (hidden until selected), 5 text. When non-null, _text needs at least _paneCount
     * entries.
     */
    public SceneNode buildRowNodes( ImageData _image, ImageFragment _pane, ImageFragment _n0, ImageFragment _n1, ImageFragment _n2, ImageFragment _n3, ImageFragment _tag_bg, ValueFormat[] _text, int _paneCount ) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        // One scale from the factory is used for every sprite, so all parts of a pane keep the
        // same proportions.
        float scale = factory.getScale( 1 );
        // Pane ii is stored at slot mirrorIndex(ii), so for 3 panes the container holds panes in
        // the order 0, 2, 1.
        SceneNode slots = factory.createSlot( _paneCount );
        SceneNode[] carouselSprites = new SceneNode[ _paneCount ];
        for( int ii = 0; ii < _paneCount; ++ii ) {
            SceneNode pane_i = factory.createGroup( 6, false );
            if( _pane != null ) {
                pane_i.setChildAt( 0, factory.createSpriteItem( _image, _pane, scale ) );
            }
            if( _n0 != null ) {
                pane_i.setChildAt( 1, factory.createSpriteItem( _image, _n0, scale ) );
            }
            // This sprite is created for every pane without a null check, so carouselSprites has
            // one entry per pane, in pane order rather than slot order.
            SceneNode carouselSprite = factory.createSpriteItem( _image, _n1, scale );
            carouselSprite.setVisible( false );
            pane_i.setChildAt( 2, carouselSprite );
            carouselSprites[ ii ] = carouselSprite;
            if( _n2 != null ) {
                pane_i.setChildAt( 3, factory.createSpriteItem( _image, _n2, scale ) );
            }
            if( _n3 != null ) {
                SpriteRenderer selectedSprite = factory.createSpriteItem( _image, _n3, scale );
                selectedSprite.setVisible( false );
                pane_i.setChildAt( 4, selectedSprite );
            }
            // Panes whose text entry is null get no slot 5, and addListener allows for that by
            // checking the label for null.
            if( _text != null && _text[ ii ] != null ) {
                TextSprite label = factory.obtainText();
                ValueFormat fmt = _text[ ii ];
                TextLayout font = factory.getTextLayout( 4 );
                label.setFormatterFontAndSpacing( fmt, font, 36 );
                // With a tag background, slot 5 holds a two-child group of background then label;
                // otherwise the label goes into slot 5 directly.
                if( _tag_bg != null ) {
                    SceneNode tag_i = factory.createSlot( 2 );
                    tag_i.addChild( factory.createSpriteItem( _image, _tag_bg, scale ) );
                    tag_i.addChild( label );
                    pane_i.setChildAt( 5, tag_i );
                } else {
                    pane_i.setChildAt( 5, label );
                }
            }
            slots.setChildAt( mirrorIndex(ii), pane_i );
        }
        setSlots( carouselSprites );
        return slots;
    }

    @Override
    protected void addListener( Box3 _bounds ) {
        SceneNode slots = getContent();
        Box3 pane_bounds = getCursor();
        int num_panes = childCount();
        // Panes step by 72.5% of the cursor width and are centred on zero. With width 200 and 3
        // panes, the step is 145, span is 290, and x is -145, 0, 145.
        float step = pane_bounds.getWidth() * 0.725f;
        float span = step * (num_panes-1);
        for( int ii = 0; ii < num_panes; ++ii ) {
            int slot_index = mirrorIndex( ii );
            SceneNode pane = slots.getChildSlot( slot_index );
            float x = ii * step + (-span)/2;
            // Only pane 1 drops, by 5% of the cursor height; a height of 200 puts it at y -10, and
            // the other panes stay at y 0.
            float y = ( ii == 1 ) ? 0 - getCursor().getHeight() * 0.05f : 0;
            SceneNode label = pane.getChildSlot( 5 );
            if( label != null ) {
                // Every pane's label is lifted to 95% of the cursor's top edge, whatever the
                // pane's own y.
                label.ensurePaint().setTranslationXYZ( 0, pane_bounds.maxY * 0.95f, 0 );
            }
            pane.ensurePaint().setTranslationXYZ( x, y, 0 );
        }
    }

    @Override
    protected void onIndexChanged( int _ndx ) {
        // The pane is found through mirrorIndex, matching how buildRowNodes stored it; this
        // override only makes slot 4 visible and hides nothing.
        super.onIndexChanged( _ndx );
        SceneNode pane = getContent().getChildSlot( mirrorIndex( _ndx ) );
        SceneNode selectedSprite = pane.getChildSlot( 4 );
        if( selectedSprite != null ) {
            selectedSprite.setVisible( true );
        }
    }
}
