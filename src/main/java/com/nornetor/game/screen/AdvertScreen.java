package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.WidgetFactory;

public class AdvertScreen extends AppScreen {
  public AdvertScreen(BaseScreenFactory app, int sceneId, int flags, ScreenArgs data) {
    super(app, sceneId, flags, data);
    setName("ScnAdvert");
  }
  @Override
  protected SceneNode createItemNode() {
    WidgetFactory factory = getWidgetFactory();
    // Only a frame is created, with no content.
    return (ChildManager) factory.createItemFrame(511, 0);
  }
  /**
   * Leave the screen once the advert is no longer showing: go to the scene in the
   * parameters, or reset the screen if there is none.
   * 
   * @param currentDepth the number of visible scenes in the current stack 
   */
  @Override
  protected void onDepthChanged(int currentDepth) {
    super.onDepthChanged(currentDepth);
    // Nothing happens while the advert is showing or a message is pending. Otherwise the scene
    // from the parameters is scheduled, or the screen is reset.
    if (!getEngine().getAdManager().hasActiveInstance()) {
      BaseScreen proxy = getBaseScreen();
      if (!proxy.hasPendingMessage()) {
        Range nextScene = getParams();
        if (nextScene != null) {
          proxy.setPendingMessage(nextScene);
        } else {
          proxy.resetScreen();
        }
      }
    }
  }
}
