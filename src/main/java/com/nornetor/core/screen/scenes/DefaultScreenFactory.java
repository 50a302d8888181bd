package com.nornetor.core.screen.scenes;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.screen.PurchaseMenuScene;
import com.nornetor.game.screen.ScreenFactory;

/** The game's screen factory with the store scene (2013) as the default purchase screen.
 */
public class DefaultScreenFactory extends ScreenFactory {

  public DefaultScreenFactory(BaseScreen app) {
    super(app);
  }

  /** Merge pairs into one of the shared buffers.
   * @param slot buffer index
   * @param pairs pairs to merge
   */
  protected final void initEventTable(int slot, PairSet pairs) {
    mixBuffer(slot, pairs);
  }

  @Override
  protected Object createScreen(int code, int depth, Object args) {
    // The store is a purchase menu here; subclasses add their options to it.
    if (code == 2013)
      return new PurchaseMenuScene(this, code, depth, (ScreenArgs) args);
    return super.createScreen(code, depth, args);
  }
}
