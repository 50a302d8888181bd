/*
 * Gives the menu screens an abstract LevelSetContainer type; it declares no fields, and both
 * constructors pass their arguments straight to the superclass, so all state lives there.
 */
package com.nornetor.core.game.menu.screen;

import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenManager;

/**
 * Level-set game as the menu screens model it.
 */
public abstract class LevelSetModel extends LevelSetContainer {

    /**
     * Passes the world, properties, screen manager, modifiers, labels, purchase manager and level
     * sets on in the order LevelSetContainer takes them.
     */
    public LevelSetModel(GameWorld module, PropertyMap properties, ScreenManager views,
            Modifier effects[], LevelLabel prizes[], PurchaseManager purchases, LevelSet2[] levelSets) {
        super(module, properties, views, effects, prizes, purchases, levelSets);
    }

    /**
     * How deep the copy goes is decided by LevelSetContainer's copy constructor.
     */
    public LevelSetModel(LevelSetModel src) {
        super(src);
    }
}
