/*
 * Confirmation screen for leaving the game. Two buttons are looked up in the layout content by id:
 * the one tagged 2036691827 calls exitGame when the base handler leaves its event unconsumed, and
 * the other gets collider type 4. PauseMenuScene also calls the static exitGame.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.WidgetFactory;

public class GameExitScene extends AppScreen {

	public GameExitScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnGameExit");
	}
	
	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager layout = (ChildManager) w.createLayout(0x1fa, 0, 0x1ff, 1);
		ItemWidget buttons = (ItemWidget) layout.getContent();
		updateAudioGraph(layout, w.createIndexSpec(2020041069));
		SceneNode node = buttons.getChildById(2036691827);
		node.setId(2036691827);
		node.getCollider().setTypeOnly(Integer.MIN_VALUE);
		node = buttons.getChildById(1852796783);
		node.setId(1852796783);
		node.getCollider().setTypeOnly(4);
		playSoundEffect(layout, 1650549611);
		return layout;
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode node) {
		boolean consumed = super.isEventConsumed(node);
		if (!consumed && node.tagCode() == 2036691827) {
			exitGame((AppCore) getBaseScreen());
			consumed = true;
		}
		return consumed;
	}
	
	protected static void exitGame(AppCore app) {
		// The level is shut down first, then the pending menu is set to the menu state read from
		// the same AppCore.
		app.shutdownLevel(true);
		app.setPendingMenu(app.getMenuState());
	}
}
