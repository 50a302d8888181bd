package com.nornetor.game.engine;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.property.PropertyMap;

/** Screen factory that adds settings to the application's properties and reads screen arguments.
 */
public abstract class BaseScreenFactory extends ScreenFactory {

  /** Create the factory and fill its settings into the application's properties.
   * @param app the screen that owns the factory
   */
  public BaseScreenFactory(BaseScreen app) {
    super(app);
    initProperties(getProperties());
  }

  /** Default settings of the factory, called from the constructor.
   * @param props the application's properties
   */
  protected void initProperties(PropertyMap props) {
  }

  /** @return the properties of the application screen. */
  public final PropertyMap getProperties() { return app.getProperties(); }

  /** Return an argument of a screen.
   * @param args ScreenArgs whose value is an array of arguments
   * @param index position of the argument
   * @return the argument, or null if there is none at that position
   */
  protected static Object getArg(Object args, int index) {
    Object value = (args instanceof ScreenArgs) ? ((ScreenArgs) args).value : null;
    if (value instanceof Object[]) {
      Object[] list = (Object[]) value;
      return (index < list.length) ? list[index] : null;
    }
    if (value instanceof int[]) {
      int[] list = (int[]) value;
      return (index < list.length) ? Integer.valueOf(list[index]) : null;
    }
    return (index == 0) ? value : null;
  }

  /** Return an integer argument of a screen.
   * @param args ScreenArgs whose value is an array of arguments
   * @param index position of the argument
   * @param defaultValue value when the argument is not a number
   * @return the argument or defaultValue
   */
  protected static int getIntArg(Object args, int index, int defaultValue) {
    Object value = getArg(args, index);
    return (value instanceof Number) ? ((Number) value).intValue() : defaultValue;
  }
}
