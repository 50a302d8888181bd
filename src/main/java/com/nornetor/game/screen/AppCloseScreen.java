package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

/** Screen shown while the application closes. It only fills the background.
 */
public class AppCloseScreen extends AppScreen {
  private final int backgroundColor;
  public AppCloseScreen(BaseScreenFactory app, int sceneId, int flags, ScreenArgs data) {
    super(app, sceneId, flags, data);
    // Read once at construction and kept in a final field.
    backgroundColor = getWidgetFactory().getFrameDuration().getInt("colorBackgroundDefault");
    setName("ScnAppClose");
  }
  @Override
  public void draw(Canvas2 parent, Transform node, int flags) {
    // set the background color
    parent.setAlphaFlag(backgroundColor);
  }
  /**
   * Shut down the engine when the scene depth changes.
   * 
   * @param currentDepth the number of visible scenes in the current stack 
   */
  @Override
  protected void onDepthChanged(int currentDepth) {
    super.onDepthChanged(currentDepth);
    // Any depth change, including the first, shuts the engine down once the base handling has run.
    getEngine().shutdown();
  }

  /**
   * @return null, this screen has no default sound item
   */
  @Override
  protected SceneNode createDefaultNode() {
    return null;
  }
}
