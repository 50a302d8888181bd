/*
 * Holds a Provider and keeps its Controller attached while it is the target. setTarget detaches
 * the old controller and attaches the new one, and activate and deactivate forward focus and blur.
 * Disposal clears the target, so the controller gets detached.
 */
package com.nornetor.scene.node;
import com.nornetor.c.element.Element;

public abstract class Widget extends Element
{
  private Provider target;
  private float minWidth = 180.0f;
  private float minHeight = 180.0f;

  public Widget ()
  {
    super(100);
  }

  @Override
  protected void onDispose ()
  {
    setTarget(null);
  }

  public void setTarget (final Provider value)
  {
    // Both controllers are fetched before the field changes. When the two providers yield the same
    // controller nothing is detached or attached, so swapping providers over one controller does
    // not restart its host.
    final Controller controller0 = Widget.controllerOf(target);
    final Controller controller1 = Widget.controllerOf(value);
    target = value;
    if (controller0 != controller1) {
      if (controller0 != null) controller0.detach();
      if (controller1 != null) controller1.attach();
    }
  }

  public final Provider getTarget ()
  {
    return target;
  }

  protected static Controller controllerOf (final Provider provider)
  {
    return (provider == null) ? null : provider.provideController();
  }

  public void onVisibility (final boolean value)
  {
  }

  public void activate ()
  {
    if (target != null) {
      final Controller controller = target.provideController();
      if (controller != null) {
        controller.onFocus();
      }
    }
  }

  public void deactivate ()
  {
    if (target != null) {
      final Controller controller = target.provideController();
      if (controller != null) {
        controller.onBlur();
      }
    }
  }

  public final void setActive (final boolean value)
  {
    if (value) {
      activate();
    } else {
      deactivate();
    }
  }

  protected void setMinSize (final float value1, final float value2)
  {
    minWidth = value1;
    minHeight = value2;
  }

  public final float getAverageSize ()
  {
    // Averages the two minimum sizes, which gives 180 unless setMinSize has changed them.
    return (minWidth + minHeight) * 0.5f;
  }
}
