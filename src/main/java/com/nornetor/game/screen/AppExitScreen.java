/*
 * Builds the application exit screen as a frame whose content is an item list with two entries,
 * each given an id equal to the code it was added with, and then attaches a sound effect to the
 * root.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.WidgetFactory;

/** Application exit screen.
 */
public class AppExitScreen extends AppScreen {
  public AppExitScreen(BaseScreenFactory app, int sceneId, int flags, ScreenArgs data) {
    super(app, sceneId, flags, data);
    setName("ScnAppExit");
  }
  @Override
  protected SceneNode createItemNode() {
    WidgetFactory factory = getWidgetFactory();
    ChildManager root = (ChildManager) factory.attachChild(506, 0, 511, 1);
    // The cast relies on frame 506 having an item list as its content, or it throws
    // ClassCastException.
    ItemWidget list = (ItemWidget) root.getContent();
    updateAudioGraph(root, factory.createIndexSpec(2019651696));
    // the first button sends the close command
    SceneNode w = list.addItem(2036691827);
    w.setId(2036691827);
    sendCloseCommand(w);
    w = list.addItem(1852796783);
    w.setId(1852796783);
    w.getColliderField().setFlags(4);
    playSoundEffect(root, 1650549611);
    return root;
  }
}
