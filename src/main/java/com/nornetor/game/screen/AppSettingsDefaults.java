/*
 * Adds one key, GAME_DIFFICULTY with default 0, to the inherited preference defaults after the
 * parent has filled the table.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.PreferenceSettings;
import java.util.Hashtable;

public class AppSettingsDefaults extends PreferenceSettings {
  public AppSettingsDefaults(BaseScreen app) { super(app); }
  /** Map keys to default values. */
  @Override
  protected void populateDefaults(final Hashtable c) {
    super.populateDefaults(c);
    c.put("GAME_DIFFICULTY", new Integer(0));
  }
}
