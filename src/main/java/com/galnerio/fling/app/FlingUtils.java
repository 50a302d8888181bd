/*
 * Static setup helpers for the app. Loading the class installs the shared grid indexer through
 * BaseScene. The helpers set the premultiplied-alpha texture preference and build an ad screen
 * from configured slot keys. They also register the level-set keys and the fixed purchasable
 * products, tag leaderboard screens with a name, and register the physics body loader with the
 * resource bank.
 */
package com.galnerio.fling.app;

import com.galnerio.fling.game.BaseScene;
import com.nornetor.advert.AdPlacement;
import com.nornetor.core.advert.AdSlot;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.screen.AppPurchases;
import com.nornetor.game.screen.MenuScreen;
import com.nornetor.core.scene.effect.physics.BodyDefLoader;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.c.ad.facebook.FacebookGraphBase;

public abstract class FlingUtils
{
	static
    {
        // Runs once, the first time FlingUtils is initialized, and sets CueLayerBase's static grid
        // indexer.
        BaseScene.openFirstLevel();
    }


	public static void enablePremultipliedAlpha(RenderDevice app)
    {
		app.getSettings().putBoolean
        ("tex2DAlphaPremultiplyPreferred", true);	
    }


	/**
	 * Builds an advert placement with one slot per configured entry, or null if there are none.
	 */
	public static AdPlacement createAnimationSet(GameEngine context, PairSet logger )
	{
		// A null PairSet counts as zero entries, which gives a null result.
		int patternsCount = logger == null ? 0 : logger.getCount();
		int cConfigured = patternsCount;
		
		final float videoInset = .25f;
		
		MenuScreen result;
		if (cConfigured > 0)
		{
			AdSlot[] items = new AdSlot[cConfigured];
            for (int iConfigured = 0; iConfigured < cConfigured; iConfigured++)
            {                
            	// Each slot uses the entry's key, the fixed value 3 and an inset of .25.
            	int patternsNo = logger.keyAt(iConfigured);
              
                items[iConfigured] = 
                        new AdSlot(patternsNo,
                                		3,
                                		videoInset );
            }


	        // The declared return type is AdPlacement, so this MenuScreen is returned as one.
	        result = new MenuScreen(context, items);
		}
		else
			result = null;
		
		return result;
	}

	/**
	 * Adds one level-set key for each index from levelSetIndex up to but not including
	 * levelSetEnd; none if the start is not below the end. It then always adds four fixed
	 * products: the level-set skeleton key, the master skeleton key, advert removal, and
	 * trajectory extension.
	 */
	public static void addLevelKeys(GameEngine context, 
			ProductCatalog products,
			int levelSetIndex, int levelSetEnd )
	{
		for (; levelSetIndex < levelSetEnd; levelSetIndex++)
        {
        	Product nextKey = AppPurchases.createLevelsetKey("levelset_key_open",
        			levelSetIndex);
        	products.addProduct(nextKey);
        }
        
        
        Product cinHits = AppPurchases.createPurchase(context, "skeleton_key_levelset");	
        products.addProduct(cinHits);
        
        Product master = AppPurchases.createPurchase(context, "skeleton_key_master");	
        products.addProduct(master);

        {
        	String groupBuyNet = "remove_adverts";
        	
            Product purchase =
            		AppPurchases.createPurchase(context, 
            			groupBuyNet);
            
            products.addProduct(purchase);
        }
        {
        	String cMaxHumanHome = "trajectory_extension";
        	// Unlike the other products, this one is built directly with fixed integer arguments
        	// instead of through AppPurchases.
        	Product purchase =
            		new Product(cMaxHumanHome,
            				1886663216,
                            1886597680, 1885614640, 1885418032, 16);
            
            products.addProduct(purchase);
        }
	}


	/**
	 * Only screens with leaderboard posting enabled are changed. FacebookGraphBase screens also
	 * get the name as their score key.
	 */
	private static void applyTextureName(ScreenBase screen, String name)
    {
        if (screen.isLeaderboardPostingEnabled())
        {
            screen.setTag(name);

            if (screen instanceof FacebookGraphBase)
            {
        		FacebookGraphBase score = (FacebookGraphBase) screen;
            	score.setScoreKey(name);
            }
        }
    }


	/**
	 * A null manager is a no-op. Otherwise every screen from 0 to getScreenCount - 1 goes through
	 * applyTextureName.
	 */
	protected static void applyTextureNameRecursive(ScreenManager menu, String name)
    {
		if (menu != null)
		{
	        int cScreens = menu.getScreenCount();
	        for (int iScreen = 0; iScreen < cScreens; iScreen++)
	        {
	            ScreenBase screen = menu.getScreen(iScreen);
	            applyTextureName(screen, name);
	        }
		}
    }
	
	
	public static void registerLoaders(GameEngine context)
	{		
    	// add asset loaders for custom types
    	ResourceBank cache = context.getResourceBank();
        BodyDefLoader physicsLoader = new BodyDefLoader(cache);
		cache.registerLoader( physicsLoader);
	}
}
