/*
 * Confirmation screen for restarting. It sets up the same two buttons as the exit screen and adds
 * a back entry whose collider copies the second button's event. A confirm tagged 2036691827 calls
 * restartGame, which zeroes the stored result, shuts the level down and posts message 2015.
 * PauseMenuScene reuses this static method.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.core.GameResults;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

public class GameRestartScene extends AppScreen {

	public GameRestartScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnGameRestart");
	}
	
	@Override
	protected SceneNode createItemNode() {
		WidgetFactory w = getWidgetFactory();
		ChildManager layout = (ChildManager) w.createLayout(0x1fa, 0, 0x1ff, 1);
		ItemWidget buttons = (ItemWidget) layout.getContent();
		updateAudioGraph(layout, w.createIndexSpec(1919251316));
		SceneNode node = buttons.getChildById(2036691827);
		node.setId(2036691827);
		node.getCollider().setTypeOnly(Integer.MIN_VALUE);
		node = buttons.getChildById(1852796783);
		node.setId(1852796783);
		node.getCollider().setTypeOnly(4);
		SelectableNode back = playSoundEffect(layout, 1650549611);
		back.setId(1650549611);
		// node now holds the second button, so back copies that button's collider event rather
		// than the first one's.
		back.getCollider().copyEvent(node.getCollider());
		return layout;
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode node) {
		boolean consumed = super.isEventConsumed(node);
		if (!consumed && node.tagCode() == 2036691827) {
			restartGame((AppCore) getBaseScreen());
			consumed = true;
		}
		return consumed;
	}
	
	protected static void restartGame(AppCore app) {
		// The stored result is zeroed before the level is shut down and before message 2015 is
		// posted.
		app.getScreenState().getPropertyMap().putInt(GameResults.RESULT_KEY, 0);
		app.shutdownLevel(true);
		app.postMessage(2015);
	}
}
