package com.nornetor.engine.gui.view.element.panel;

import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.engine.GameEngine;

/**
 * The game's widget-factory skin base.
 */
public class BaseScreen extends PanelBuilder {

	public BaseScreen(GameEngine engine, float unit) {
		super(engine, null, null, 800, 480, 0);
	}
}
