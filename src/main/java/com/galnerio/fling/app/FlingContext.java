/*
 * Creates a PromoSet for the given game engine.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.GameEngine;
import com.nornetor.game.screen.PromoSet;

public class FlingContext extends PromoSet
{
    public FlingContext(GameEngine game)
    {
        super(game);
    }
}
