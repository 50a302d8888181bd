/*
 * Base screen for the game's levels. It sets a 1 by 1 span and the "Fling" localization context
 * when constructed. It also maps five fixed key codes to indices 0 to 2.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.GameEngine;
import com.nornetor.core.game.world.entity.panel.PanelScreen;

public abstract class FlingLevel extends PanelScreen
{
    public FlingLevel(GameEngine game)
    {
        super(game);

        setSpan(1, 1);

        game.getLocalizedStrings().setContextName("Fling");
    }


	/**
	 * Ignores payload. For example, 2016 gives 2, 2019 and 2039 give 1, and 2028 and 2033 give 0.
	 * Every other code gives -1.
	 */
	@Override
    protected int mapKey(int codeKey, int payload)
    {
        int index = -1;
        switch (codeKey)
        {
	        case 2016: 
	        	index = 2; break;
	        	
	        case 2019: 
	        case 2039: 
	        	index = 1; break;
	        	
	        case 2028: 
	        case 2033: 
	        	index = 0; break;
	        	
			default: break;
		}
        return index;
    }
}
