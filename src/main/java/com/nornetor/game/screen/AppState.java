/*
 * Profile that is saved between scenes and also holds the current game manager. Persisted defaults
 * cover completed difficulties and the status and last time of the rate-app and more-games
 * prompts, while session data counts completed levels. Save, load and step calls also reach the
 * held game whenever one is set.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.PreferenceSettings;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.game.core.GameManager;
import com.nornetor.resource.ResourceBank;
import com.nornetor.property.PropertyMap;

public class AppState extends SaveableProfile {
  private GameManager world;
  
  protected AppState(ResourceBank notifier, String identifier, PreferenceSettings state) { super(notifier, identifier, state); }
  /** Initialise persisted data. */
  @Override
  protected void initSaveData(PropertyMap into) {
    super.initSaveData(into);
    into.putInt("NUM_DIFFICULTIES_COMPLETED", 0);
    into.putValue("RateAppStatus", "Prompt");
    into.putLong("RateAppPromptTimeLast", Long.MIN_VALUE);
    into.putValue("MoreGamesStatus", "Prompt");
    into.putLong("MoreGamesPromptTimeLast", Long.MIN_VALUE);
  }
  /** Initialise temporary session data. */
  @Override
  protected void initSessionData(PropertyMap into) {
    super.initSessionData(into);
    into.putInt("NumLevelsCompleted", 0);
  }  
  /**
   * Null clears the held game without touching it. A non-null game is loaded under this profile's
   * name and refreshed at once.
   */
  void setWorld(GameManager g) { 
    world = g; 
    if (world != null) {
      g.loadGame(getProfileName());
      g.refreshSaved();
    } 
  }
  public final GameManager getWorld() { return world; }
  /** @return the temporary session data */
  public final PropertyMap getSessionMap() { return getSessionData(); }
  /** Same as getSessionMap. */
  public final PropertyMap getStatistics() { return getSessionData(); }
  /** Same as getWorld. */
  public final GameManager getStateData() { return world; }
  /** Same as getWorld. */
  public final GameManager getLevelContainer() { return world; }
  
  /** Save the profile and the game, if any */
  @Override
  public boolean save() {
    boolean doneSave = super.save(); 
    // The non-short-circuit & still runs the game call when the profile save failed, so the result
    // is true only if both succeed.
    return (world == null) ? doneSave : doneSave & world.loadGame(getProfileName());
  }

  /** Load the profile and refresh the game, if any */
  @Override
  public boolean load() {
    boolean doneLoad = super.load();
    if (world != null) {
      world.refreshSaved();
      // A completed game is written under the profile name, and that result is folded into the
      // load result.
      if (world.isCompleted()) {
        doneLoad &= world.saveGame(getProfileName());
      }
    } 
    return doneLoad;
  }

  @Override
  public void onStep(int step) { 
    super.onStep(step);
    if (world != null) world.setDepth(step);    
  }
}
