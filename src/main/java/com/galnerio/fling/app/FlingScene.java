/*
 * Builds menu counter items from the game UI sheet. addGameElements registers frame set 508, 67,
 * sets the static text anchors and fills the static item table once. updateScore sizes a font from
 * frame 1 of that set into slot 12. buildItem reads font 12 back and places text at the anchors
 * within the camera bounds. All static state is shared by every instance, so addGameElements is
 * expected to run before buildItem; until then the anchors are 0 and the table is empty.
 */
package com.galnerio.fling.app;

import com.nornetor.audio.cue.panel.CounterItem;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.lookup.TriplePairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;

public class FlingScene extends CounterItem
{
	private static float textAnchorX;
	private static float textAnchorY;
	
	
	private static float scaleFactor = 1;
    /**
     * Copied from scaleFactor once, at class initialization, so it is 1 and does not follow later
     * changes to scaleFactor.
     */
    private static float baseScale = scaleFactor;
    
    
	private static Box3 cameraBounds = 
			new Box3();
	
	/**
	 * Maps a group id and item id pair to a frame index. buildItem treats -1 from thirdFor as no
	 * entry.
	 */
	private static final TriplePairSet	itemTable	= 	new TriplePairSet	(8, 16);
    
	
    public FlingScene(GameWorld d, int vox, int type)
    {
        super(d, vox, type);
        
        setDefaultState(-1);
    }


    public SceneNode buildItem(SceneNode node)
    {
        MainMenuScreen menu = (MainMenuScreen) getRoot();
        FrameSet frameSet = menu.findFrameSet(getGroupId(), getItemId());
        
        
        ImageData imageData = frameSet.getImage();
        ImageFragment frameGlyph = frameSet.getFrame(0);
        float contentScale = menu.getAverageScale();
        float scale = scaleFactor * contentScale;
        SpriteRenderer iconSprite;
        // The icon exists only when the node's group id and item id pair is in itemTable.
        int frameIndex = lookupIndex( node.getGroupId(), node.getItemId());
        if (frameIndex != -1)
        {
        	iconSprite = menu.createSprite(imageData, frameGlyph, frameIndex, 1, scale);
        	iconSprite.setColor(0, -1);
        }
        else iconSprite = null;

        Box3 scaledBounds = new Box3();
        // scaledBounds receives the static cameraBounds scaled by the average scale in x and y.
        applyCamera(menu, scaledBounds);

        // Without an icon the node is scaled to the width of the camera bounds, unless they are empty
        float widthScale;
        if (iconSprite != null || scaledBounds.getWidth() == 0)
        {
            widthScale = baseScale;
        }
        else
        {
            Box3 nodeBounds = new Box3();
            nodeBounds.initExpandToFit();
            nodeBounds.setTransformedBy(node.getPath(), node.getPaint());
            // For example, camera width 200 and node width 50 give a scale of 4.
            widthScale = scaledBounds.getWidth() / nodeBounds.getWidth();
        }
        node.ensurePaint().scaleBy(1, widthScale, widthScale, 1);
        
        // Empty camera bounds fall back to the node's own bounds. They are measured after the
        // scaling above, so they include it, and are flattened in z.
        if (scaledBounds.getWidth() == 0)
        {
        	scaledBounds.initExpandToFit();
            scaledBounds.setTransformedBy(node.getPath(), node.getPaint());
            scaledBounds.flattenZ();
        }

        SpriteRenderer faceSprite;
		ImageFragment frameFace = frameSet.getFrame(1);
		if (frameFace != null)
		{
			faceSprite = menu.createSprite(imageData, frameFace, scale);
		}
		else faceSprite = null;
        
        
        TextSprite textSprite = menu.createTextSprite();
        // Font 12 is the same slot number that updateScore fills with putSlot.
        textSprite.setFont(menu.getFont(12));
        textSprite.setAlignment(36);
        
        // The text sits at the anchor fractions of scaledBounds; after addGameElements that is .85
        // in x and in y.
        float textX = scaledBounds.lerpX(textAnchorX);
        float textY = scaledBounds.lerpY(textAnchorY);
        SceneNode item = createItem(iconSprite, faceSprite, textSprite, textX, textY);
        return (item);
    }


    private int lookupIndex(int groupId, int itemId)
    {
        return itemTable.thirdFor(groupId, itemId);
    }


    /**
     * Writes into out rather than returning a box, so cameraBounds itself is never scaled.
     */
    public static void applyCamera(WidgetFactory menu, Box3 out)
    {
        float scale = menu.getAverageScale();
        out.set(cameraBounds);
        out.scale(scale, scale, 1);
    }


    public static void addGameElements(PanelBuilder builder, String imagePrefix)
    {
    	final String imageName = builder.resolveName(imagePrefix + "UIElementsGame_0");
        
        TileGrid gridLikeNotDislike = new TileGrid(0F, 0F, 150F, 150F, 150F, 150F, 3, 3, 7, 36, 0);
        // subGrid(512) gives the selected variant, which is paired with the plain grid in each
        // ImageFragment.
        TileGrid gridLikeNotDislikeSel = 
        		gridLikeNotDislike.subGrid(512);
        
        TileGrid gridTop = new TileGrid(450F, 0F, 62F, 62F, 62F, 65F, 1, 2, 36);
        TileGrid gridTopSel = 	gridTop.subGrid(512);
        
		ImageFragment frameGlyph =	new ImageFragment 	(gridLikeNotDislikeSel, gridLikeNotDislike );
		ImageFragment frameFace =	new ImageFragment 	(gridTopSel, gridTop);
		
		// Frame 0 is the glyph grid and frame 1 the top grid. buildItem and updateScore read them
		// by these indices.
		FrameSet collection =	new FrameSet (508, 67, imageName, new ImageFragment[]
									{frameGlyph, frameFace} );
        builder.addFrameSet(collection);

        textAnchorX = .85f;
        textAnchorY = .85f;

        // The count guard means repeated calls do not add the triples twice. Group ids 20021 and
        // 20022 each appear with two different item ids.
        if (itemTable.getCount() == 0)
		{
			itemTable.addTriple(20028, -2, 0);
			itemTable.addTriple(20020, -2, 1);
			itemTable.addTriple(20021, 2, 1);
			itemTable.addTriple(20021, -2, 5);
			itemTable.addTriple(20023, -2, 2);
			itemTable.addTriple(20019, -2, 3);
			itemTable.addTriple(20029, -2, 3);
			itemTable.addTriple(20018, -2, 4);
			itemTable.addTriple(20024, -2, 4);
			itemTable.addTriple(20025, -2, 5);
			itemTable.addTriple(20022, 1, 4);
			itemTable.addTriple(20022, -2, 5);
		}
    }

 
    /**
     * Stores a font in slot 12 sized to frame 1's logical width times scaleFactor. If that frame
     * is missing, the slot is left unchanged.
     */
    public static void updateScore(MainMenuScreen screen, FontFace font, FontFace defaultFont )
    {
        FontManager fonts = screen.getRenderCache();
        ImageFragment frameFace = screen.getFrame(508, 67, 1);
        if (frameFace != null)
        {
    		float zoomAndScale = scaleFactor;
            float wantSize =
            		frameFace.getLogicalWidth() * zoomAndScale;
            
	        screen.putSlot(12, fonts.createInstanceAtSize(
            		font, 
            		-3, wantSize));
        }
    }
}
