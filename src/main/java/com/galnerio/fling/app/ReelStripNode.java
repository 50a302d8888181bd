/*
 * Draws a strip of per-level bars and icons, with star markers placed along the bars for saved
 * items. bindModel must run first. It stores the level container, the saved items and a reference
 * root, builds one bar, icon and icicle per level and one star per saved item, and records the
 * slot count and baseline. layoutChildren then measures the first, second and last children of the
 * root to derive startX, spacing and scale. addListener uses those fields to place every bar, icon
 * and star. Child slots are fixed: 0 for bars, 1 for icons and 3 for stars.
 */
package com.galnerio.fling.app;

import com.nornetor.array.ObjectArray;
import com.nornetor.game.core.BaseItem;
import com.nornetor.game.core.GridIndexer;
import com.nornetor.game.core.IntValue;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.ui.screens.ScreenItem;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.core.util.Boxed;

public class ReelStripNode extends SceneNode {
    public ReelStripNode( GameWorld _world, int _type, int _variant ) {
        super( _world, _type, _variant );
        setGridSize( 2, 4 );
        setFlag( 4, false );
    }

    public void bindModel( LevelSetContainer _levels, ObjectArray _saveItems, SceneNode _root ) {
        model = _levels;
        dataSource = _saveItems;
        rootNode = _root;
        WidgetFactory factory = (WidgetFactory) getRoot();
        // One row is built for each level up to getLastIndex, and that count becomes slotCount.
        int num_levels = _levels.getLastIndex();
        SceneNode bar_col = factory.createSlot( num_levels );
        SceneNode icon_col = factory.createSlot( num_levels );
        SceneNode icicle_col = factory.createSlot( num_levels );
        Box3 bounds = new Box3();
        // The bounds start empty and then grow over every bar, icon and icicle path, so baseLine
        // comes from the union of all of them.
        bounds.setEmptyFlat();
        for( int row = 0; row < num_levels; ++row ) {
            Boxed pos = Boxed.ofInt( row );
            SceneNode bar = (SceneNode) factory.findItem( 566, pos );
            SceneNode icon = (SceneNode) factory.findItem( 564, pos );
            SceneNode icicle = (SceneNode) factory.getItem( 565 );
            bar.activate();
            icon.activate();
            icicle.activate();
            bounds.extendBy( bar.getPath() );
            bounds.extendBy( icon.getPath() );
            bounds.extendBy( icicle.getPath() );
            bar_col.addChild( bar );
            icon_col.addChild( icon );
            icicle_col.addChild( icicle );
        }
        setChildAt( 0, bar_col );
        setChildAt( 1, icon_col );
        slotCount = num_levels;
        // baseLine is the fraction of the bounds' height at which y 0 falls, and addListener maps
        // it back with lerpY; bounds from -20 to 60 give 0.25.
        baseLine = bounds.inverseLerpY( 0 );

        // The same local is reused for the saved item count; with no items, slot 3 is left unset
        // and addListener's star loop runs zero times.
        num_levels = _saveItems.size();
        if( num_levels > 0 ) {
            SceneNode stars_col = factory.createSlot( num_levels );
            for( int ii = 0; ii < num_levels; ++ii ) {
                ScreenItem item =  (ScreenItem) _saveItems.get( ii );
                stars_col.addChild( getSlotNodeFor( item ) );
            }
            setChildAt( 3, stars_col );
        }
    }

    public final int getSlotCount() {
        return slotCount;
    }

    public void setScaleAndSpacing( float _startx, float _slotSpacing ) {
        startX = _startx;
        spacing = _slotSpacing;
        SceneNode child = getSlotNode( 0 );
        child.activate();
        Box3 bounds = child.getPath();
        // scale maps the first bar's width onto _startx; a bar 435 wide with _startx 87 gives 0.2.
        scale = startX / bounds.getWidth();
    }

    private final SceneNode getSlotNode( int _index ) {
        return getChildSlot( 0 ).getChildSlot( _index );
    }

    private final void appendSlotBounds( int _index, Rectangle _slot_bounds ) {
        SceneNode child = getChildSlot( 0 ).getChildSlot( _index );
        _slot_bounds.set( child.getPath() );
        // The path is moved by the bar's own paint, so the rectangle matches where addListener
        // placed that bar.
        _slot_bounds.transform( child.getPaint() );
    }

    @Override
    protected Box3 layoutChildren( Box3 _tmp, Box3 _out ) {
        SceneNode root = rootNode;
        Box3 firstBounds = Box3.obtain(), secondBounds = Box3.obtain(), lastBounds = Box3.obtain();
        appendNodeBounds( root, 0, firstBounds );
        appendNodeBounds( root, 1, secondBounds );
        // The last index is slotCount - 1, so the root needs at least as many children as there
        // are levels, and at least two for secondBounds.
        int ndx = getSlotCount() - 1;
        appendNodeBounds( root, ndx, lastBounds );

        float height = firstBounds.getHeight();
        // The border is a sixth of the first child's height; a height of 60 gives 10.
        float border = height / 6f;

        // The first child's width becomes startX, and the distance between the first two
        // children's left edges becomes the spacing; left edges at 40 and 150 give 110.
        setScaleAndSpacing(
            firstBounds.getWidth(),
            secondBounds.minX - firstBounds.minX
        );

        _out.setRect( firstBounds.minX, 0, lastBounds.maxX, border );

        Box3.reservePool( 3 );

        Transform paint = ensurePaint();
        // The strip sits above the root's top edge, lifted by a further 30% of the border; a
        // border of 10 adds 3.
        paint.setTranslationXYZ( 0, root.getPath().maxY + border * 0.3f, 0 );

        return _out;
    }

    private void appendNodeBounds( SceneNode _parent, int _index, Box3 _rv ) {
        Transform ownPaint = getPaint();
        // A scratch transform borrowed from this node's paint receives the child-to-parent
        // transform and is released before the method returns; acquire and release must stay
        // paired.
        Transform scratch = ownPaint.acquire( 1 );
        SceneNode child = _parent.getChildNode( _index );
        _rv.set( child.getPath() );
        child.transformInto( _parent, scratch );
        _rv.transform( scratch );
        ownPaint.release( 1 );
    }

    @Override
    protected void addListener( Box3 _bounds  ) {
        int num_slots = getSlotCount();
        float scale_x = scale;
        // Every bar and icon is placed at the same y, found by mapping the baseline from bindModel
        // into the current bounds.
        float top_y = _bounds.lerpY( baseLine );
        for( int ii = 0; ii < num_slots; ++ii ) {
            SceneNode bar = getSlotNode( ii );
            SceneNode icon = getChildSlot( 1 ).getChildSlot( ii );

            // Bars step by spacing from the left edge; with minX 40 and spacing 110, bar 2 starts
            // at 260.
            float next_x = _bounds.minX + ii * spacing;
            float on_x = startX + next_x;

            Transform paint = bar.ensurePaint();
            paint.setUniformScale( scale_x );
            // Subtracting the scaled path minX lines the bar's left edge up with next_x, rather
            // than its origin; icons use 90% of that offset.
            float delta = bar.getPath().minX * scale_x;
            paint.setTranslationXYZ( next_x - delta, top_y, 0 );

            paint = icon.ensurePaint();
            paint.setUniformScale( scale_x );
            delta = icon.getPath().minX * scale_x * 0.9f;
            paint.setTranslationXYZ( next_x - delta, top_y, 0 );
        }

        GridIndexer gi = LevelSetContainer.getLevelTable();
        int n = dataSource.size();
        Rectangle slot = Rectangle.obtain();
        for( int ii = 0; ii < n; ++ii ) {
            ScreenItem si = (ScreenItem) dataSource.get( ii );
            BaseItem item = si.getCachedValue();
            int ndx;
            // Items whose cached value is not an IntValue fall back to the table index of row 0,
            // column 0.
            if( item instanceof IntValue ) {
                ndx = ((IntValue) item).getValue();
            } else {
                ndx = gi.toIndex( 0, 0 );
            }

            int rowIndex = gi.rowOf( ndx );
            int columnIndex = gi.columnOf( ndx );
            // alpha spreads the columns over the completed count minus one; with 5 completed,
            // column 2 gives 0.5, and the star sits at 0.65 * 0.5 + 0.25 = 0.575 of the bar width.
            float steps = model.getLevelSet( rowIndex ).getCompletedIndex() - 1;
            float alpha = columnIndex / steps;
            Transform paint = getChildSlot( 3 ).getChildSlot( ii ).ensurePaint();

            // Stars are placed against the already positioned bar of their row, so the bar loop
            // above must run first.
            appendSlotBounds( rowIndex, slot );
            float xx = slot.lerpX( 0.65f * alpha + 0.25f );
            paint.setTranslationXYZ(
                xx,
                slot.centerY(),
                0
            );
        }
        Rectangle.recycle();
    }

    protected SceneNode getSlotNodeFor( ScreenItem _item ) {
        // Star nodes are obtained through the root under key (550, 0) with the item wrapped.
        return (SceneNode) getRoot().getOrCreate( 550, 0, Boxed.of( _item ) );
    }

    public static void registerSlotDefinitions( PanelBuilder _pb, String _images, int _base ) {
        // Each grid is narrowed to a sub-grid by _base, and each frame set keeps both the sub-grid
        // and the full grid.
        TileGrid iconGrid = new TileGrid( 835, 1565, 85, 85, 4, 2, 36 );
        TileGrid iconSubGrid = iconGrid.subGrid( _base );
        TileGrid icicleGrid = new TileGrid( 1270, 1820, 85, 100, 1, 1, 36 );
        TileGrid icicleSubGrid = icicleGrid.subGrid( _base );
        TileGrid barGrid = new TileGrid( 400, 1565, 435, 55, 1, 8, 36 );
        TileGrid barSubGrid = barGrid.subGrid( _base );
        _pb.addFrameSet( new FrameSet( 564, 0, _images, iconSubGrid, iconGrid ) );
        _pb.addFrameSet( new FrameSet( 565, 0, _images, icicleSubGrid, icicleGrid ) );
        _pb.addFrameSet( new FrameSet( 566, 0, _images, barSubGrid, barGrid ) );
    }

    private LevelSetContainer model;
    private int slotCount;
    private ObjectArray dataSource;
    private float startX;
    private float spacing;
    private float scale;
    private float baseLine;
    private SceneNode rootNode;
}
