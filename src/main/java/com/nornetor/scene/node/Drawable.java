/*
 * Draws a scene item on a Canvas2 with a transform and an alpha.
 */
package com.nornetor.scene.node;
import com.nornetor.c.q.matrix.Transform;

public interface Drawable
{
  public void draw (Canvas2 backend, Transform source, int alpha);
  public int getDrawState ();
}
