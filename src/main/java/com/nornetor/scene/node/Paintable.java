/*
 * Receives paintSize calls such as those from ColorUtil.paintAll; setColor forwards to paintSize
 * by default.
 */
package com.nornetor.scene.node;

public interface Paintable
{
  public void paintSize (int g, int s);
  public int mapIndex (int g);

  public default void setColor (int g, int s)
  {
    paintSize(g, s);
  }
}
