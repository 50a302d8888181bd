/*
 * A pause menu whose top row shows a star counter inside a spacer box, followed by the current
 * level's name. It also adds an optional extra entry and pins a corner group near the root's
 * top-right corner. buildMenu builds the left column and then visits the entries with the counter
 * as the visitor. addThirdEntry adds an entry wired to screen type 2025, but only when a node
 * lookup succeeds. addListener runs the base layout before moving the corner group.
 */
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
    public SpinButtonNode( ScreenFactory factory, int type, int flags, ScreenArgs args ) {
        super( factory, type, flags, args );
        setFlags( 3, 768 );
        setRestartOnResume( true );
    }

    @Override
    protected ChildManager buildMenu() {
        PanelBuilder pb = (PanelBuilder) getWidgetFactory();
        ChildManager root = (ChildManager) pb.createNodeAt( 511, 0 );
        root.addFlags( 1048576 );
        ChildManager top = root;
        SceneNode left = pb.createSlot( 2 );
        BoxNode space = (BoxNode) pb.getItem( 27 );
        space.setBounds( 0, 0, 0, 0.18f, 1, 1 );
        space.setFlag( 1, false );
        LayoutWidget wrapper = (LayoutWidget) pb.createLayout( 502, 0 );
        ValueWidget starCounter = (ValueWidget) pb.getItem( 505 );
        wrapper.isReady( starCounter );
        space.addChild( wrapper );
        left.addChild( space );
        TextSprite ts = pb.obtainText();
        AppCore core = (AppCore) getBaseScreen();
        LevelSetContainer current = (LevelSetContainer) core.getLevel();
        // The name is built from the current set and level indices, so it follows whichever level
        // the container marks as current.
        String level_name = pb.createLevelName( current.getCurrentSetIndex(), current.getCurrentLevelIndex() );
        ts.setFormatterFontAndSpacing( pb.createFormatter( level_name ), pb.getTextLayout( 28 ), 18 );
        left.addChild( ts );
        top.addNode( left );
        // The star counter must also be an EntityVisitor, or this cast fails.
        visitEntries( (EntityVisitor) starCounter );
        return root;
    }

    @Override
    protected void addThirdEntry( EntityVisitor visitor, TextLayout style ) {
        PanelBuilder pb = (PanelBuilder) getWidgetFactory();
        if( pb.lookupNode( true ) != null ) {
            SceneNode entry = pb.createLabeledNode( 37, 1953854575, style );
            entry.getColliderField().configure( 2, 2025, 0 );
            visitor.visit( entry );
        }
    }

    @Override
    protected void addListener(Box3 bounds )
    {
        // The base layout runs first, and the corner position below is worked out from the bounds
        // that exist after it.
        super.addListener( bounds );
        SceneNode root = getPlayerSource().getRootNode();
        SceneNode cornerGroup = root.getChildSlot( 1 );
        Box3 rootBounds = root.getPath();
        Box3 cornerBounds = cornerGroup.getPath();

        float border = cornerBounds.getHeight() / 2;
        Transform paint = cornerGroup.ensurePaint();
        // The corner group is inset from the root's top-right by half its height horizontally and
        // a quarter of it vertically; a height of 40 gives 20 and 10.
        paint.setTranslationXYZ( rootBounds.maxX - border, rootBounds.maxY - border/2, 0 );
    }
}
