package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.screen.PauseMenuScene;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.node.BoxNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.LayoutWidget;
import com.nornetor.ui.list.ValueWidget;

public class SpinButtonNode extends PauseMenuScene {
    public SpinButtonNode( ScreenFactory _main, int _row, int _col, ScreenArgs _a ) {
        super( _main, _row, _col, _a );
        setFlags( 3, 768 );
        setRestartOnResume( true );
    }

    @Override
    protected ChildManager buildMenu() {
        PanelBuilder pb = (PanelBuilder) getSoundManager();
        ChildManager root = (ChildManager) pb.createNodeAt( 511, 0 );
        root.addFlags( 1048576 );
        ChildManager top = root;
        SceneNode left = pb.createSlot( 2 );
        BoxNode space = (BoxNode) pb.getItem( 27 );
        space.setBounds( 0, 0, 0, 0.18f, 1, 1 );
        space.setFlag( 1, false );
        LayoutWidget wrapper = (LayoutWidget) pb.createLayout( 502, 0 );
        ValueWidget num_stars = (ValueWidget) pb.getItem( 505 );
        wrapper.isReady( num_stars );
        space.addChild( wrapper );
        left.addChild( space );
        TextSprite ts = pb.obtainText();
        AppCore core = (AppCore) getApp();
        LevelSetContainer current = (LevelSetContainer) core.getLevel();
        String level_name = pb.createLevelName( current.getCurrentSetIndex(), current.getCurrentLevelIndex() );
        ts.setFormatterFontAndSpacing( pb.createFormatter( level_name ), pb.getTextLayout( 28 ), 18 );
        left.addChild( ts );
        top.addNode( left );
        // The star counter is registered as an entity as well as placed in the layout.
        visitEntries( (EntityVisitor) num_stars );
        return root;
    }

    @Override
    protected void addThirdEntry( EntityVisitor rv, TextLayout bg ) {
        PanelBuilder pb = (PanelBuilder) getSoundManager();
        // The third entry is added only when lookupNode(true) finds a node.
        if( pb.lookupNode( true ) != null ) {
            SceneNode pill = pb.createLabeledNode( 37, 1953854575, bg );
            pill.getColliderField().configure( 2, 2025, 0 );
            rv.visit( pill );
        }
    }

    @Override
    protected void addListener(Box3 bounds )
    {
        // The base layout runs first, so the root and its child 1 already have paths.
        super.addListener( bounds );
        SceneNode root = getPlayerSource().getRootNode();
        SceneNode left_boat = root.getChildSlot( 1 );
        Box3 pane_bounds = root.getPath();
        Box3 starry_wrapper = left_boat.getPath();

        // Border is half the group's height, e.g. 40 gives 20: the group sits 20 in from the right
        // and 10 down from the top.
        float border = starry_wrapper.getHeight() / 2;
        Transform paint = left_boat.ensurePaint();
        paint.setTranslationXYZ( pane_bounds.maxX - border, pane_bounds.maxY - border/2, 0 );
    }
}
