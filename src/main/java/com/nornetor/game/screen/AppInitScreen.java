package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

/** First screen of the application. It schedules the screen given by the SCREEN_FIRST property.
 */
public class AppInitScreen extends AppScreen {
  public AppInitScreen(BaseScreenFactory app, int identifier, int flags, ScreenArgs data) {
    super(app, identifier, flags, data);
    // These flags make AppCore.onEnter attach the world model to this scene.
    setFlags(3, 8192);
    setName("ScnAppInit");
  }
  @Override
  protected void onDepthChanged(int currentDepth) {
    super.onDepthChanged(currentDepth);
    BaseScreen app = getBaseScreen();
    Object scene_first = app.getProperties().getValue("SCREEN_FIRST");
    // Falls back to 2036, the same as AppCore's default, when SCREEN_FIRST is missing or not a
    // Range.
    Range nextScene = (scene_first instanceof Range) ? (Range) scene_first : new Range(2036, 1);
    // schedule the first screen
    app.setPendingMessage(nextScene);
  }
  /**
   * @return null, this screen has no default sound item
   */
  @Override
  protected SceneNode createDefaultNode() {
    return null;
  }
  /** Draws nothing. */
  @Override
  public void draw(Canvas2 parent, Transform app, int flags) { }
}
