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
	private static final int[] frameOrder = new int[] {
    	1, 
    	0, 
    	3,
    };
    
    
    public FlingLevelView(GameWorld effects)
    {
        super(effects);
    }


    @Override
    protected int shapeType(BaseVehicle info)
    {
        AmmoSpec switchable = (AmmoSpec) info.getSpec();
        int columnCount = switchable.getColumnCount();
        int rowCount = switchable.getRowCount();
        int modelIndex = LevelSetContainer.getLevelTable().getIndex( info.getTypeId()) % (rowCount * columnCount);
        
        int column = modelIndex % columnCount;
        int row = modelIndex / columnCount;
 
        // The last column always uses frame 2
        boolean fandingJug = column ==
		columnCount - 1;
        
		return (fandingJug ? 2 :
        	frameOrder[ row]);
    }


    @Override
    public void buildContent(ObjectArray references)
    {
        WidgetFactory menu = (WidgetFactory) getRoot();
        SceneNode group = getElement();
        SpriteRenderer playList;
        playList = menu.createSprite(getImageData(), getIconFrame(), shapeType(getVehicle()), 1, menu.getAverageScale());

        group.updateBounds();
        playList.updateBounds();

        Box3 sankeBounds = group.getPath();
        Box3 zoomBounds = playList.getPath();

        float bid0x = sankeBounds.maxX - zoomBounds.minX
        		- zoomBounds.getWidth() * .3f;

        Transform offsetNode =
        		playList.ensurePaint();        
        // Coordinates relative to the parent, which is at z=0
        offsetNode.setTranslationXYZ(bid0x, 
        		0, 0);
        group.setChild(0, playList);


        int cItems = references.getCount();
        
        SceneNode flag = menu.createGroup(cItems);
 
        Boxed itemFlexibleStatus = new Boxed();
        
        flag.setFlag(2, 128);
        float lefty = 0;
        float topY = 0;
        float bottomY = 0;
        for (int iItem = 0; iItem < cItems; iItem++)
        {
            itemFlexibleStatus.value = 
            		(ScreenItem) references.get(iItem);
            SceneNode floor = (SceneNode) menu.createWith(
            		550, 1, itemFlexibleStatus );
            
            if (iItem == 0)
            {
            	floor.updateBounds();
                Box3 globeFlexibleStatus = floor.getPath();
                lefty = zoomBounds.lerpX(1f) + bid0x
                		- globeFlexibleStatus.lerpX(.45f);
                topY = zoomBounds.lerpY(.075f) + 0 - globeFlexibleStatus.minY;
                bottomY = zoomBounds.lerpY(.925f) + 0 - globeFlexibleStatus.maxY;
            }
            float gx = lefty;
            float gy = cItems == 1 ? .5f : iItem / (cItems - 1.0f);
            float rangle12 = MathUtil.lerp(topY, 
            		bottomY, gy);
            
            Transform gridSpot =
            		floor.ensurePaint();            
            // Coordinates relative to the parent, which is at z=0
            gridSpot.setTranslationXYZ(gx, rangle12, 0);
            flag.addChild(floor);
        }
        
        group.setChild(6, flag);
    }
	
	

    public SceneNode buildEntry(BaseVehicle info, String vanInfo)
    {
        WidgetFactory artFactory = (WidgetFactory) getRoot();
        int film = getGroupId();
        int db = getItemId();
        FrameSet set = artFactory.findFrameSet(film, db);
        
        SceneNode node = createEntry(info, vanInfo, set.getImage(), set
                .getFrame(0), set.getFrame(1),
                set.getFrame(2), set.getFrame(3), -.1f, .28f, 0);
        return (node);
    }


	public static void addBackground(PanelBuilder catalog,
			String photos, int resPacked)
	{				
		TileGrid left13 = new TileGrid(1846F, 4F, 178F, 250F, 190F, 255F, 1, 5, 36);
		TileGrid footerBar = new TileGrid(1603F, 1565F, 230F, 315F, 1, 1, 36);
		TileGrid header = new TileGrid(0F, 1965F, 55F, 55F, 2, 1, 36);
		TileGrid center = new TileGrid(1093F, 1805F, 38F, 243F, 45F, 243F, 4, 1, 36);

		ImageFragment bg = new ImageFragment(left13, resPacked);
		ImageFragment header6 = new ImageFragment(header, resPacked);
		ImageFragment footer1 = new ImageFragment(footerBar, resPacked).setScale(0.8f);
		ImageFragment center21 = new ImageFragment(center, resPacked);
		
		FrameSet frames = new FrameSet(
				508,16,
				photos,
				new ImageFragment[] {bg, header6, footer1, center21 } );
		catalog.addFrameSet(frames);
	}

	
	public static void updateCounter(MainMenuScreen screen, FontFace desiredMatch, FontFace match)
    {
        FontManager fonts = screen.getRenderCache();
        
        float penCap = screen.getDefaultFrame(508, 16).getLogicalWidth();
        
        screen.putSlot( 16, fonts.createInstanceAtSize(
                        fonts.getFontByName("NumbersBlue"),
                        -3, penCap * 0.65f) );
    }
}
