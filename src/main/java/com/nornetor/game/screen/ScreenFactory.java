package com.nornetor.game.screen;

import com.nornetor.engine.BaseScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.list.Holder;

/** Creates the scenes and screens for the application. {@see AppCore} is the screen that owns this factory.
 */
public class ScreenFactory extends BaseScreenFactory {
  /** Pairs of the first rule set. */
  private static final int[] defaultRules = 
    new int[] { 
      500, 0, 
      501, 0, 
      508, 0, 
      508, 2, 
      508, 6, 
      508, 54, 
      510, 0,
      503, 2,
    };
  /** Pairs of the second rule set. */
  private static final int[] secondaryRules = 
    new int[] { 
      503, 1 
    };

  /** Create a new screen factory and initialise it.
   * @param app the screen that owns the factory. 
   */
  public ScreenFactory(final BaseScreen app) { 
    // Rule set 0 gets the default pairs and rule set 1 gets the secondary ones.
    super(app); 
    mixBuffer(0, new PairSet(defaultRules));
    mixBuffer(1, new PairSet(secondaryRules));
  }
  /** Default settings.
   * 
   * @param c1 configuration with default settings for each item.
   */
  @Override
  protected void initProperties(PropertyMap c1) {
    super.initProperties(c1);
    // Both durations default to 4000. Scene 2034 falls back to the same value when no duration
    // argument is given.
    c1.putInt("APP_DEVELOPER_SCREEN_DURATION", 4000);
    c1.putInt("APP_TITLE_SCREEN_DURATION", 4000);
  }
  
  /** @return the application screen that owns this factory. */
  public final AppCore getApp() { return (AppCore) applyRules(); }
  /** Same as getApp. */
  public final AppCore getAppCore() { return getApp(); }
  /** Set the source of a ScreenArgs block if it has none. 
   * 
   * @param args data to be customised for the scene
   * @param id scene id to use as the source
   * @return customised ScreenArgs data
   */
  protected ScreenArgs withSource(ScreenArgs args, int id) {
    // A block that already has a source is returned as it is. Otherwise the source is set on
    // args.copy() rather than on args.
    if (args.getSource() == null) {
      ScreenArgs screenData = (ScreenArgs) args.copy();
      screenData.setSource(new Range(id, 1));
      return screenData;
    }
    return args;
  }
  
  /** Map screen ids to screens in this game.
   * 
   * @param code id of the scene
   * @param depth kind of scene to create
   * @param args parameters for the scene
   * @return the new scene, or null
   */
  @Override
  protected Object createScreen(int code, int depth, Object args) {
    Object preferredDialog;
    // Every branch shown here casts args to ScreenArgs, so any other argument type throws
    // ClassCastException. Unknown codes go to the base factory.
    switch (code) {
    case 2000:
      preferredDialog = new AppInitScreen(this, code, depth, (ScreenArgs) args);
      break;
    case 2001:
      preferredDialog = new AppCloseScreen(this, code, depth, (ScreenArgs) args);
      break;
    case 2002:
      preferredDialog = new LoadScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2004:
      preferredDialog = new MainMenuScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2005:
      preferredDialog = new AdvertScreen(this, code, depth, (ScreenArgs) args);
      break;
    // 2006 and 2007 map to no scene here instead of falling through to the base factory.
    case 2006:
      preferredDialog = null;
      break;
    case 2007:
      preferredDialog = null;
      break;
    case 2008:
      preferredDialog = new HelpMenuScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2009:
      preferredDialog = new HelpInstructionsScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2010:
      preferredDialog = new OptionsScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2011:
      preferredDialog = new HelpControlsScene(this, code, depth, (ScreenArgs) args, false);
      break;
    case 2013:
      preferredDialog = new SettingsScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2014:
      preferredDialog = new AppExitScreen(this, code, depth, (ScreenArgs) args);
      break;
    case 2016:
      preferredDialog = new PauseMenuScene(this, code, depth, (ScreenArgs) args, false);
      break;
    case 2018:
      preferredDialog = new GameRestartScene(this, code, depth, (ScreenArgs) args);
      break;      
    case 2019:
      preferredDialog = new GameRetryScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2020:
      preferredDialog = new GameExitScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2021:
      preferredDialog = new HelpSubmenuScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2022:
      preferredDialog = new LevelSetDetailsScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2023:
      preferredDialog = new HelpDetailsScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2025:
      preferredDialog = new LevelCheckScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2028:
      preferredDialog = new TitledTextScreen(this, code, depth, (ScreenArgs) args);
      break;
    // 2031 is the level set selection scene, and 2045 and 2046 share the purchase
    // menu.
    case 2031:
      preferredDialog = new LevelSetSelectScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2029:
      preferredDialog = new AboutScreen(this, code, depth, (ScreenArgs) args);
      break;
    case 2030:
      preferredDialog = new EulaScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2033:
      preferredDialog = new RateAppScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2034:
      // The image name is argument 0 and the duration is argument 1, 4000 when not given. Without
      // a source the scene leads to 2004.
      preferredDialog = new ImageScene(this, code, depth, withSource((ScreenArgs)args, 2004), getIntArg(args, 1, 4000), (String) getArg(args, 0));
      break;
    case 2035:
      // The publisher screen leads to the developer screen (2036), which leads to 2004. Both use
      // APP_DEVELOPER_SCREEN_DURATION.
      preferredDialog = new ImageScene(this, code, depth, withSource((ScreenArgs)args, 2036), getProperties().getInt("APP_DEVELOPER_SCREEN_DURATION"), "UI/PublisherScreen");
      break;
    case 2036:
      preferredDialog = new ImageScene(this, code, depth, withSource((ScreenArgs)args, 2004), getProperties().getInt("APP_DEVELOPER_SCREEN_DURATION"), "UI/DeveloperScreen");
      break;
    case 2037:
      preferredDialog = new ImageTopBottomScene(this, code, depth, withSource((ScreenArgs)args, 2004), getProperties().getInt("APP_TITLE_SCREEN_DURATION"), "UI/TitleScreen", "UI/TitleScreenTop", "UI/TitleScreenBottom");
      break;
    case 2038:
      ScreenArgs txArgs = (ScreenArgs)args;
      // the extra value selects the action, 0 if none is given
      int action;
      // extraValue must be null or an Integer, and any other type throws ClassCastException.
      if (txArgs.value == null) action = 0;
      else action = ((Integer) txArgs.value).intValue();
      preferredDialog = new StoryScene(this, code, depth, txArgs, action);
      break;
    case 2039:
      preferredDialog = new ScoreCountScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2040:
    	preferredDialog = new GameCompletedScene(this, code, depth, (ScreenArgs) args);
    	break;
    case 2042:
      preferredDialog = new PurchaseProductScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2045:
    case 2046:
      preferredDialog = new PurchaseMenuScene(this, code, depth, (ScreenArgs) args);
      break;
    case 2048:
      ScreenArgs rex = (ScreenArgs)args;
      // The content items are built from the extraValue of the args.
      preferredDialog = new ContentScene(this, code, depth, rex, 518, 0, Holder.fromObject(rex.value));
      break;
    default: preferredDialog = super.createScreen(code, depth, args); break;
    } 
    return preferredDialog;
  }
}
