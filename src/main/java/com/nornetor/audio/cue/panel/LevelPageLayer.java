/*
 * Shows the levels of the current level set as a grid scene with one child model per level. When
 * the player is set up, it asks the app for save-data items, picks out the items whose code
 * matches each level, and gives them to that level's child. On start, it walks the grid page by
 * page and slot by slot. For each page and slot it gathers the slot nodes of children that have no
 * attachment, and hands each group to LayoutUtil to be optimized as one named layer. styleRoot
 * adds a button, an optional value item and a header label showing the set number.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.engine.util.NodeList;
import com.nornetor.game.core.IntValue;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.screen.GridScene;
import com.nornetor.game.screen.MainMenuScene;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.screens.ItemSelector;
import com.nornetor.ui.screens.ScreenItem;

public class LevelPageLayer extends GridScene implements Drawable {

    private int index = -1;

    public LevelPageLayer(ScreenFactory factory, int type, int flags,
            ScreenArgs args, int columns, int rows,
            float cellWidth, float cellHeight, float gapX, float gapY) {
        // The level's difficulty goes to GridScene as its last argument (marginY).
        super(factory, type, flags, args, columns, rows, cellWidth, cellHeight, gapX, gapY, 
              ((com.nornetor.game.screen.AppCore) factory.applyRules()).getLevel().getDifficulty() );

        // Each instance gets its own PairSet object, built from the static defaultLayers table.
        mixAudioBuffer(0, new PairSet(defaultLayers));
    }


    //
    // S C R E E N    S T A T E   T R A N S I T I O N S
    //

    @Override
    protected void setUpPlayer() {
        
        super.setUpPlayer();
        
        // A child's index is also used as the level index within the current set, so every child
        // index must be a valid level in that set.
        int size = getChildCount();
        
        AppCore app = (AppCore) getBaseScreen();
        ObjectArray itemAttachments = app.buildSaveDataView(true);
        
        // A null or empty view leaves every child without items.
        if (itemAttachments  != null && itemAttachments.size() > 0) {
            
            final int n = itemAttachments.size();
            
            // att is the number of items that count; the single-item check below can bring it down
            // to zero, which skips all matching.
            int att = n;
            
            // a single item without a picture counts as none
            if ( n == 1) {
                
                if ( ((ScreenItem) itemAttachments.first()).loadPicture() == null)
                    att = 0;
                    
            }
            
            
            if (att > 0) {

                LevelSetContainer con = getLevelContainer();
                int name = con.getCurrentSetIndex();
                
                LevelSet2 currentLevel = con.getLevelSet( name);        

                // One buffer is reused for every level, sized to the total item count, which is
                // the most any level can match.
                ObjectArray matchingItems = new ObjectArray(n);
                
                ModelBuilder model;
                
                for (int page1 = 0; page1 < size; ++page1) {
                  
                    int code = currentLevel.getLevel(page1).getCode();
                    // collect items whose level value matches
    
                    ItemSelector.collectMatchingItems(itemAttachments, new IntValue(code), 2, matchingItems);                        
                    
                    if (matchingItems.size() > 0) {
                        
                        model = (ModelBuilder) getChild( page1);                                                
                        model.setItems(matchingItems);                          
                    }
                    
                    // Cleared after each level so that the next level's matches never include the
                    // previous level's items.
                    matchingItems.clear();
                }
                
            }
            
        }
    }
    
    
    @Override
    protected void onStart() {
        
        int childCount  = getChildCount();
                     
        ModelBuilder model;
        
        // Child 0's slot count is used for every child, so there must be at least one child and
        // all children must share that slot layout.
        model  = (ModelBuilder) getChild(0);
        
        int pageCount = getPageCount();
        // With 3 columns and 2 rows, perPage is 6, so page 1 covers children 6 to 11; with 10
        // children, end is clipped to 10.
        int perPage = getColumns() * getRows();
        
        int slots = model.slotCount();
        
        NodeList nodesForOptlayer = new NodeList();
        
        
        for (int page = 0; page < pageCount; ++page) {
            
            int first = page * perPage;
            final int end = Math.min( first + perPage,  childCount);
                        
            // For each slot, the nodes come from every child on the page before they are
            // optimized, so one layer holds that slot for the whole page.
            for (int slot = 0; slot < slots; ++slot) {
                     
                for (int c = first; c < end; ++c) {
                    
                   model = (ModelBuilder)  getChild(c);
                    
                   // Children that already have an attachment add nothing to the optimization
                   // group.
                   if (model != null && model.noAttachment() )
                      model.fillSlots( slot, nodesForOptlayer );
                                 
                 }
                                                     
                // The layer name holds the page and slot, e.g. page 1 slot 0 gives
                // "LevelPage1_OptimizationLayer0".
                LayoutUtil.optimizeGfxSubtrees(
                        nodesForOptlayer, 
                        Integer.MAX_VALUE, null, 
                        1,
                        "LevelPage"+page+"_OptimizationLayer"+slot);
             
                 // Emptied so that the next slot's group starts fresh.
                 nodesForOptlayer.clear();
                                  
            }
                   
        }
        
    }
    
    
    @Override
    protected void releasePlayer() {
        
        super.releasePlayer();
   
    }
    
    
    @Override
    public void onOpen() {
     
        super.onOpen();
        
    }
   
    
    //
    //  S C E N E   N O D E
    //
    
    @Override
    protected void styleRoot( ChildManager cm) {
        
        super.styleRoot( cm);
        
        WidgetFactory w = getWidgetFactory();
        
        
        SelectableNode pb = MainMenuScene.createVisibleButton( getEngine(), 47, 
               w.getScaledValue(8));        

        // createVisibleButton may return null; in that case no button is added.
        if (pb != null) {

           pb.addFlags( 2097152);
           cm.addChild( pb);

        }
        
        
        // The value item is added only when there is at least one result.
        if (getResultCount() > 0) {
            
            SelectableNode vw = w.createItemWithValue( 
                    54, 
                    1936220530, 
                    (TextLayout) null);
            
            
            vw.addFlags( 2097152);
            cm.addChild( vw);
            
        }
        
        
        String stageText = w.getResources2().getString(1818588024);
        
        // The set index is zero-based, so the first set (index 0) is shown as 1.
        stageText = StringUtil.formatSingle( stageText, 
                new Integer( getLevelContainer().getCurrentSetIndex() + 1) );
        
        StyleState ss = new StyleState( 
                w.createNamedKey(stageText),                
                w.getScaledValue(13) );
        
        SelectableNode headerLabel = w.createItem(0, ss );
        // The header is only a label; its collider is turned off.
        headerLabel.getColliderField().setEnabled( false);
         
        cm.addChild(headerLabel);
        
    }
    
    
    @Override
    protected  void refreshItems() {
        
        super.refreshItems();
    
    }
    
    @Override
    protected int levelCodeFor( int attachmentCode, int levelCode) {
        
        // Converts the attachment code only when no level code is set yet; any non-zero levelCode
        // gives -1, e.g. levelCode 5 returns -1.
        return levelCode == 0  
               ? LevelCodes.toLevelCode( attachmentCode, false)
               : -1;
        
    }

    
    /**
     * Shared by all instances; the constructor wraps it in a new PairSet for each one.
     */
    private static final PairSet defaultLayers = new PairSet( new int[] {
        508, 47,
        508, 64,
        508, 54,
        550, 1,
        542, 0
    });
    
    
    @Override
    public void draw(Canvas2 canvas, Transform level, int transFlags) {                
                        
        super.draw(canvas, level, transFlags);
        
    }

    
    @Override
    protected void onDepthChanged( int newDepth) {
                
        super.onDepthChanged( newDepth);
     
    }
                
}
