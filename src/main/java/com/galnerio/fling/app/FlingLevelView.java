/*
 * Builds a level-select entry for a vehicle. shapeType picks the icon's frame from the vehicle's
 * position in the level table. buildContent places that icon in slot 0 of the element and stacks
 * one card per reference in slot 6. Card positions come from the icon's and the first card's
 * measured bounds. The static helpers register the background frame set under 508, 16.
 * updateCounter then reads a frame from that same pair to size the counter font.
 */
package com.galnerio.fling.app;

import com.nornetor.array.ObjectArray;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.panel.ModelBuilder;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.screens.ScreenItem;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.core.util.Boxed;

public class FlingLevelView extends ModelBuilder
{
	/**
	 * Frame indices by grid row: row 0 uses frame 1, row 1 uses frame 0 and row 2 uses frame 3.
	 */
	private static final int[] frameOrder = new int[] {
    	1, 
    	0, 
    	3,
    };
    
    
    public FlingLevelView(GameWorld world)
    {
        super(world);
    }


    /**
     * Wraps the vehicle's level-table index into a columnCount by rowCount grid, then splits it
     * into a column and a row. For example, with 4 columns and 3 rows, index 14 wraps to 2, giving
     * column 2 and row 0 and so frame 1. Index 7 gives column 3, the last column.
     */
    @Override
    protected int shapeType(BaseVehicle info)
    {
        AmmoSpec spec = (AmmoSpec) info.getSpec();
        int columnCount = spec.getColumnCount();
        int rowCount = spec.getRowCount();
        int modelIndex = LevelSetContainer.getLevelTable().getIndex( info.getTypeId()) % (rowCount * columnCount);
        
        int column = modelIndex % columnCount;
        int row = modelIndex / columnCount;
 
        // The last column always uses frame 2
        boolean lastColumn = column ==
		columnCount - 1;
        
		return (lastColumn ? 2 :
        	frameOrder[ row]);
    }


    @Override
    public void buildContent(ObjectArray references)
    {
        WidgetFactory menu = (WidgetFactory) getRoot();
        SceneNode group = getElement();
        SpriteRenderer icon;
        // Picks the icon frame with shapeType and scales it by the factory's average scale.
        icon = menu.createSprite(getImageData(), getIconFrame(), shapeType(getVehicle()), 1, menu.getAverageScale());

        // Bounds must be updated before getPath is read, or the positions below would use stale
        // boxes.
        group.updateBounds();
        icon.updateBounds();

        Box3 groupBounds = group.getPath();
        Box3 iconBounds = icon.getPath();

        // Sets the icon's left edge on the group's right edge, then pulls it back by 30% of its
        // width. For example, group maxX 100, icon minX 0 and width 50 give 85.
        float iconX = groupBounds.maxX - iconBounds.minX
        		- iconBounds.getWidth() * .3f;

        Transform iconPaint =
        		icon.ensurePaint();        
        // Coordinates relative to the parent, which is at z=0
        iconPaint.setTranslationXYZ(iconX, 
        		0, 0);
        group.setChild(0, icon);


        int cItems = references.getCount();
        
        SceneNode cards = menu.createGroup(cItems);
 
        // A single Boxed is reused for every card, refilled with the next ScreenItem before each
        // createWith call.
        Boxed itemBox = new Boxed();
        
        cards.setFlag(2, 128);
        float cardX = 0;
        float topY = 0;
        float bottomY = 0;
        for (int iItem = 0; iItem < cItems; iItem++)
        {
            itemBox.value = 
            		(ScreenItem) references.get(iItem);
            SceneNode card = (SceneNode) menu.createWith(
            		550, 1, itemBox );
            
            // Only the first card is measured. Its bounds set x and the top and bottom y for every
            // later card.
            if (iItem == 0)
            {
            	card.updateBounds();
                Box3 cardBounds = card.getPath();
                // Lines up the point .45 across the card with the icon's x fraction 1, shifted by
                // the icon's translation.
                cardX = iconBounds.lerpX(1f) + iconX
                		- cardBounds.lerpX(.45f);
                // topY aligns the card's minY with fraction .075 of the icon's height. bottomY
                // aligns the card's maxY with fraction .925.
                topY = iconBounds.lerpY(.075f) + 0 - cardBounds.minY;
                bottomY = iconBounds.lerpY(.925f) + 0 - cardBounds.maxY;
            }
            float x = cardX;
            // A single card sits at the midpoint. Otherwise cards are spread evenly from topY to
            // bottomY; for example, 3 cards get t = 0, .5 and 1.
            float t = cItems == 1 ? .5f : iItem / (cItems - 1.0f);
            float cardY = MathUtil.lerp(topY, 
            		bottomY, t);
            
            Transform cardPaint =
            		card.ensurePaint();            
            // Coordinates relative to the parent, which is at z=0
            cardPaint.setTranslationXYZ(x, cardY, 0);
            cards.addChild(card);
        }
        
        // With no references, the loop is skipped and slot 6 gets an empty group.
        group.setChild(6, cards);
    }
	
	

    /**
     * Looks up the frame set for this view's group and item ids and passes its image and frames 0
     * to 3 to createEntry with fixed offsets.
     */
    public SceneNode buildEntry(BaseVehicle info, String vanInfo)
    {
        WidgetFactory artFactory = (WidgetFactory) getRoot();
        int groupId = getGroupId();
        int itemId = getItemId();
        FrameSet set = artFactory.findFrameSet(groupId, itemId);
        
        SceneNode node = createEntry(info, vanInfo, set.getImage(), set
                .getFrame(0), set.getFrame(1),
                set.getFrame(2), set.getFrame(3), -.1f, .28f, 0);
        return (node);
    }


	/**
	 * Registers four fragments under frame set 508, 16: background, header, footer scaled to 0.8,
	 * and center. updateCounter reads that frame set pair.
	 */
	public static void addBackground(PanelBuilder builder,
			String imageName, int base)
	{				
		TileGrid left13 = new TileGrid(1846F, 4F, 178F, 250F, 190F, 255F, 1, 5, 36);
		TileGrid footerBar = new TileGrid(1603F, 1565F, 230F, 315F, 1, 1, 36);
		TileGrid header = new TileGrid(0F, 1965F, 55F, 55F, 2, 1, 36);
		TileGrid center = new TileGrid(1093F, 1805F, 38F, 243F, 45F, 243F, 4, 1, 36);

		ImageFragment bg = new ImageFragment(left13, base);
		ImageFragment header6 = new ImageFragment(header, base);
		ImageFragment footer1 = new ImageFragment(footerBar, base).setScale(0.8f);
		ImageFragment center21 = new ImageFragment(center, base);
		
		FrameSet frames = new FrameSet(
				508,16,
				imageName,
				new ImageFragment[] {bg, header6, footer1, center21 } );
		builder.addFrameSet(frames);
	}

	
	/**
	 * Sizes the "NumbersBlue" font to 65% of the logical width of default frame 508, 16 and stores
	 * it in slot 16.
	 */
	public static void updateCounter(MainMenuScreen screen, FontFace desiredMatch, FontFace match)
    {
        FontManager fonts = screen.getRenderCache();
        
        float frameWidth = screen.getDefaultFrame(508, 16).getLogicalWidth();
        
        screen.putSlot( 16, fonts.createInstanceAtSize(
                        fonts.getFontByName("NumbersBlue"),
                        -3, frameWidth * 0.65f) );
    }
}
