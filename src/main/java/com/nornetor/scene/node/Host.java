package com.nornetor.scene.node;

/**
 * Panel implements this and passes itself to host.render in refresh.
 */
public interface Host
{
  public void onSize (int width, int height);
  public void onPaint (Canvas2 gfx);

  public void onAttach ();
  public void onDetach ();

  /**
   * The view showing this host became visible.
   */
  public default void onShow ()
  {
    onAttach();
  }

  /**
   * The view showing this host was hidden.
   */
  public default void onHide ()
  {
    onDetach();
  }
}
