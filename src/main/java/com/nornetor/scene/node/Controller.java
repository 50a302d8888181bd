/*
 * Provides the base for controllers bound to a SceneController host: attach and detach, called by
 * Widget.setTarget, start and stop the host. Focus hooks do nothing by default, and close and
 * release both dispose the element.
 */
package com.nornetor.scene.node;
import com.nornetor.c.element.Element;

public abstract class Controller extends Element
{
  protected final SceneController host;

  public Controller (final SceneController value)
  {
    super(null, 104);
    host = value;
  }

  public final SceneController getHost ()
  {
    return host;
  }

  protected void attach ()
  {
    host.start();
  }

  protected void detach ()
  {
    host.stop();
  }

  public void onFocus ()
  {
  }

  public void onBlur ()
  {
  }

  public final void close ()
  {
    dispose();
  }

  public final void release ()
  {
    close();
  }

  public abstract void handle (int what, Object data);

  public abstract Object query (int what);

  public abstract void refresh ();
}
