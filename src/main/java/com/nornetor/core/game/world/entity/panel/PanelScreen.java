package com.nornetor.core.game.world.entity.panel;

import com.nornetor.engine.GameEngine;

/**
 * A game's panel layout: a grid of columns by rows, and the panel that each screen code shows in.
 */
public abstract class PanelScreen {
    private final GameEngine engine;
    private int columns = 1;
    private int rows = 1;

    public PanelScreen(GameEngine engine) {
        this.engine = engine;
    }

    public final GameEngine getEngine() {
        return engine;
    }

    protected final void setSpan(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    /**
     * The index of the panel that shows the screen with this code, or -1 for none.
     */
    protected int mapKey(int codeKey, int payload) {
        return -1;
    }
}
