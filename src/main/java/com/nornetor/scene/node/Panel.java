/*
 * Acts as a fixed-size Controller that is also its own Host. bind stores a layout view, a scene
 * node and image data, then asks the host to render this panel. onPaint draws what was bound: with
 * a view set, the view lays out the node over the full size; otherwise a Drawable node is drawn
 * with the default transform at full alpha.
 */
package com.nornetor.scene.node;

import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.c.scene.SceneNode;

public class Panel extends Controller implements Host
{
  private LayoutView skin;
  private SceneNode painter;
  private ImageData layout;

  private final int width;
  private final int height;

  public Panel (final SceneController context, final int width, final int height)
  {
    super(context);
    this.width = width;
    this.height = height;
  }

  public final int getWidth ()
  {
    return width;
  }

  public final int getHeight ()
  {
    return height;
  }

  public final Host asHost ()
  {
    return this;
  }

  @Override
  public void handle (final int what, final Object data)
  {
  }

  @Override
  public Object query (final int what)
  {
    return null;
  }

  protected final ImageData getLayout ()
  {
    return layout;
  }

  public void bind (final LayoutView view, final SceneNode value1, final ImageData value2)
  {
    skin = view;
    painter = value1;
    layout = value2;
    // Binding triggers an immediate render, so the panel repaints as soon as new content is bound.
    refresh();
  }

  @Override
  public final void refresh ()
  {
    host.render(this, null, asHost());
  }

  @Override
  public void onPaint (final Canvas2 g)
  {
    // Each paint resets the canvas bounds, and with them its clip, to the panel size.
    g.setBounds(0, 0, width, height);
    if (skin != null) {
      skin.setBounds(0, 0, width, height);
      skin.layoutChild(g, painter, 255, 0);
    }

    else if (painter instanceof Drawable) {
      ((Drawable) painter).draw(g, VectorFactory.DEFAULT, 255);
    }
  }

  @Override
  public void onAttach ()
  {
  }

  @Override
  public void onDetach ()
  {
  }

  @Override
  public void onSize (final int width, final int height)
  {
  }
}
