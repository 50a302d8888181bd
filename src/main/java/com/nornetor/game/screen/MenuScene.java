package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;

/**
 * Presents a menu within a dynamic grid
 * 
 * 
 */
abstract public class MenuScene extends AppScreen {
    /**
     * Null until startLoad runs. addToMenu before that throws NullPointerException.
     */
    private EntityVisitor menu;

    public MenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
        // set the screen state
        setName("ScnMenu");
    }

    /**
     * Sets the container that menu items are added to.
     * 
     * @param f
     *            the menu container
     */
    protected void startLoad(EntityVisitor f) {
        menu = f;
    }

    /** Same as startLoad. */
    protected final void setMenuList(EntityVisitor f) {
        startLoad(f);
    }

    /** Same as startLoad. */
    protected final void applyVisitor(EntityVisitor f) {
        startLoad(f);
    }

    /** Same as startLoad. */
    protected final void visitEntries(EntityVisitor f) {
        startLoad(f);
    }

    protected final EntityVisitor getMenu() {
        return menu;
    }

    protected void addToMenu(SceneNode item) {
        menu.visit(item);
    }

}
