/*
 * Screen shown when the game is completed. It builds a layout whose content receives a single text
 * sprite, attaches one item that raises a typed event, and clears the current level when the
 * screen closes.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public class GameCompletedScene extends AppScreen {

	public GameCompletedScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnGameCompleted");
	}
	
	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager layout = (ChildManager) w.createLayout(0x1f9, 0, 0x1ff, 1);
		ValueWidget content = (ValueWidget) layout.getContent();
		TextLayout style = w.createTextLayout(2);
		updateAudioGraph(layout, w.createIndexSpec(1734571113));
		TextSprite sprite = w.createTextSprite();
		sprite.setFormatterFontAndSpacing(w.createIndexSpec(1734571109), style, 36);
		content.visit(sprite);
		// Attaches item 2 and gives its collider event 2004, so selecting it raises that event;
		// this class has no isEventConsumed of its own.
		layout.attachItem(2, 0x6f6b6179).getCollider().setEventTyped(0x80000004, 2004, 0);
		return layout;
	}
	
	@Override
	public void onClose() {
		// The parent's close logic runs first. The base screen is then cast to AppCore to clear
		// the level, so it must be an AppCore.
		super.onClose();
		((AppCore) getBaseScreen()).clearLevel();
	}
}
