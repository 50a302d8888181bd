/*
 * Base level scene. Its two constructors forward to CueLayerBase, one with full configuration and
 * one copying an existing layer. openFirstLevel sets the static grid indexer shared by every
 * CueLayerBase; FlingUtils calls it from its static initializer.
 */
package com.galnerio.fling.game;

import com.nornetor.billing.PurchaseManager;
import com.nornetor.game.core.GridIndexer;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.Modifier;
import com.nornetor.audio.cue.CueLayerBase;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenManager;

public abstract class BaseScene extends CueLayerBase
{
    public static void openFirstLevel()
    {
        // Replaces any indexer set earlier; the setting is static, so it affects all layers.
        CueLayerBase.setGridIndexer( new GridIndexer(1000, 100, 101) );
    }


    public BaseScene(GameWorldScreen game, PropertyMap properties, ScreenManager menu, Modifier[] profiles, LevelLabel[] primary, PurchaseManager installHelper, LevelSet2[] sets)
    {
        super(game, properties, menu, profiles, primary, installHelper, sets);
    }


    public BaseScene(CueLayerBase base)
    {
        super(base);
    }
}
